// Stand-in for the host IDE's platform: access to the application.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;

public class ApplicationManager {
  private static final Application ourApplication = new ApplicationImpl();

  /**
   * Fixed for the process; the host's application can be replaced.
   */
  public static Application getApplication() { return ourApplication; }
}
