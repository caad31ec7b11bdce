// Stand-in for the host IDE's platform: notifications of the operating system (none on this headless host: the last one is kept).
package com.intellij.ui;

public class SystemNotifications {
  private static final SystemNotifications ourInstance = new SystemNotifications();
  private volatile String myLast;

  public static SystemNotifications getInstance() { return ourInstance; }

  /**
   * Only remembers the text here; the platform shows an operating system notification.
   */
  public void notify(String notificationName, String title, String text) { myLast = title + (text.isEmpty() ? "" : ": " + text); }

  /** The last notification's title and text. */
  public String getLast() { return myLast; }
}
