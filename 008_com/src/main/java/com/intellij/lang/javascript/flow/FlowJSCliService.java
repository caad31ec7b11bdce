package com.intellij.lang.javascript.flow;

import com.intellij.openapi.diagnostic.Logger;

/**
 * Flow run from its command line (flow check, flow status): where what it reports is logged.
 */
public final class FlowJSCliService {
  /**
   * Shared logger; the private constructor means no instances.
   */
  public static final Logger LOGGER = Logger.getInstance(FlowJSCliService.class);

  private FlowJSCliService() {
  }
}
