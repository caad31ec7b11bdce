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
   * Adds an error by its message and the throwable's (the one that is there when the other is not).
   */
  public void addError(@Nullable String message, @Nullable Throwable error) {
    // A throwable without a message is reported by its class name.
    String cause = error == null ? null : StringUtil.notNullize(error.getMessage(), error.getClass().getName());
    // The cause is dropped when the message already contains it: "Connection failed: timeout" plus
    // "timeout" gives just the message.
    String text = message == null ? cause : cause == null || message.contains(cause) ? message : message + "\n" + cause;
    // Only the add is locked; the text is built outside the lock.
    synchronized (this) {
      // With both null, an empty entry is still added and counts as an error.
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
