// Stand-in for the host IDE's remote-access framework: a failure that comes with a fix the notification of it offers.
package com.intellij.remote;

public interface ExceptionFix {
  void apply();

  /** The notification's text for the failure's message, with the fix's link. */
  String getNotificationMessage(String message);
}
