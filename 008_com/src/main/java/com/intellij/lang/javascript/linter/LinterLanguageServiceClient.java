package com.intellij.lang.javascript.linter;

import org.jetbrains.annotations.Nullable;

/**
 * A linter's side of its language service: whether the service process was made, and why not.
 */
public interface LinterLanguageServiceClient {
  boolean isServiceCreated();

  /**
   * Null when there is no error to report.
   */
  @Nullable
  String getServiceCreationError();
}
