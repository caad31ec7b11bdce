// Stand-in for the host IDE's platform: a group of notifications (shown as balloons, or in a tool window).
package com.intellij.notification;

import com.intellij.openapi.ui.MessageType;

public class NotificationGroup {
  private final String myDisplayId;
  private final String myToolWindowId;

  public NotificationGroup(String displayId, String toolWindowId) {
    myDisplayId = displayId;
    myToolWindowId = toolWindowId;
  }

  /**
   * The display type and logByDefault are dropped here, unlike the platform, which keeps them as
   * the group's defaults.
   */
  public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault) { this(displayId, (String)null); }

  public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault, String toolWindowId) { this(displayId, toolWindowId); }

  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId) { return new NotificationGroup(displayId, toolWindowId); }

  public static NotificationGroup balloonGroup(String displayId) { return new NotificationGroup(displayId, null); }
  /** A group shown in the tool window (also kept in the event log when logByDefault; this host keeps no log apart). */
  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId, boolean logByDefault) { return new NotificationGroup(displayId, toolWindowId); }
  /** A group only kept in the event log (shown nowhere else). */
  public static NotificationGroup logOnlyGroup(String displayId) { return new NotificationGroup(displayId, null); }

  public String getDisplayId() { return myDisplayId; }
  public String getToolWindowId() { return myToolWindowId; }

  public Notification createNotification(String content, MessageType type) {
    return new Notification(myDisplayId, "", content, type.toNotificationType());
  }

  public Notification createNotification(String content, NotificationType type) {
    return new Notification(myDisplayId, "", content, type);
  }
  /** A notification of the title, the subtitle (put before the content) and the content. */
  public Notification createNotification(String title, String subtitle, String content, NotificationType type, NotificationListener listener) {
    return new Notification(myDisplayId, title == null ? "" : title, (subtitle == null ? "" : subtitle + " ") + content, type, listener);
  }

  public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type, listener);
  }
}
