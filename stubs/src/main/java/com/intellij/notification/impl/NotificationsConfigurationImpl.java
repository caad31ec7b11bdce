// Stand-in for the host IDE's platform: the notification groups' settings (a balloon, logged, not read aloud unless changed).
package com.intellij.notification.impl;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationsConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationsConfigurationImpl extends NotificationsConfiguration {
  private static final NotificationsConfigurationImpl ourInstance = new NotificationsConfigurationImpl();
  private final Map<String, NotificationSettings> mySettings = new ConcurrentHashMap<>();

  public static NotificationsConfigurationImpl getInstanceImpl() { return ourInstance; }

  public static NotificationSettings getSettings(String groupId) {
    return ourInstance.mySettings.getOrDefault(groupId, new NotificationSettings(groupId, NotificationDisplayType.BALLOON, true, false));
  }

  @Override
  public void changeSettings(String groupId, NotificationDisplayType displayType, boolean shouldLog, boolean shouldReadAloud) {
    mySettings.put(groupId, new NotificationSettings(groupId, displayType, shouldLog, shouldReadAloud));
  }
}
