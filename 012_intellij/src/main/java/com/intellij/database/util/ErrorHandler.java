package com.intellij.database.util;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors of an operation (connecting, loading data sources) to report them together.
 */
public class ErrorHandler {
  private final List<String> myMessages = new ArrayList<>();

  /**
   * Adds an error by its message (else the throwable's).
   */
  public void addError(@Nullable String message, @Nullable Throwable error) {
    String text = message != null ? message : error == null ? null : StringUtil.notNullize(error.getMessage(), error.getClass().getName());
    synchronized (this) {
      myMessages.add(StringUtil.notNullize(text));
    }
  }

  public synchronized boolean hasErrors() {
    return !myMessages.isEmpty();
  }

  /**
   * The errors' messages, one per line (HTML line breaks), empty when there are none.
   */
  public synchronized @NotNull String getSummary() {
    return String.join("<br>", myMessages);
  }
}
