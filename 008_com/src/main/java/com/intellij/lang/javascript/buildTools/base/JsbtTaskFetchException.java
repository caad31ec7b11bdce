package com.intellij.lang.javascript.buildTools.base;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The tasks of a build file could not be listed; the message says why (with the tool's output where it ran). */
public class JsbtTaskFetchException extends Exception {
  public JsbtTaskFetchException(@NotNull String message) {
    super(message);
  }

  /**
   * The cause may be null when there is no underlying exception.
   */
  public JsbtTaskFetchException(@NotNull String message, @Nullable Throwable cause) {
    super(message, cause);
  }
}
