/*
 * Runtime exception whose notification appends a "Regenerate skeletons" link to the message, while
 * applying the fix does nothing itself.
 */
package com.jetbrains.python.docker;

import com.intellij.remote.ExceptionFix;

public class RegenerateSkeletonsException extends RuntimeException implements ExceptionFix {
  public RegenerateSkeletonsException(final String message, final Throwable cause) {
    super(message, cause);
  }

  @Override
  public void apply() {
    // Intentionally does nothing
  }

  @Override
  public String getNotificationMessage(String message) {
    return message + "\n<a href=\"#\">Regenerate skeletons</a>";
  }
}
