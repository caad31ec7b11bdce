// Stand-in for the host IDE's platform: how each notification group is shown (balloon, none, ...), logged and read aloud.
package com.intellij.notification;

import com.intellij.notification.impl.NotificationsConfigurationImpl;

public abstract class NotificationsConfiguration {
  public static NotificationsConfiguration getNotificationsConfiguration() { return NotificationsConfigurationImpl.getInstanceImpl(); }

  public abstract void changeSettings(String groupId, NotificationDisplayType displayType, boolean shouldLog, boolean shouldReadAloud);
}
