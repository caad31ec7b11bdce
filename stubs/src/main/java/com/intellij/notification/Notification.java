// Stand-in for the host IDE's platform: a notification: its group, title, content, type and link listener.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public class Notification {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final NotificationListener myListener;

  public Notification(String groupId, String title, String content, NotificationType type) { this(groupId, title, content, type, null); }

  public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
    myGroupId = groupId;
    myTitle = title == null ? "" : title;
    myContent = content == null ? "" : content;
    myType = type;
    myListener = listener;
  }

  public String getGroupId() { return myGroupId; }
  public String getTitle() { return myTitle; }
  public String getContent() { return myContent; }
  public NotificationType getType() { return myType; }
  public NotificationListener getListener() { return myListener; }

  private final java.util.List<com.intellij.openapi.actionSystem.AnAction> myActions = new java.util.ArrayList<>();

  /** Adds an action the notification offers. */
  public Notification addAction(com.intellij.openapi.actionSystem.AnAction action) {
    if (action instanceof NotificationAction) ((NotificationAction)action).setNotification(this);
    myActions.add(action);
    return this;
  }

  public java.util.List<com.intellij.openapi.actionSystem.AnAction> getActions() { return myActions; }

  private boolean myExpired;

  /** Takes the notification down (it offers its actions no more). */
  public void expire() { myExpired = true; }

  /**
   * Set by expire, which in this stub only sets this flag; the platform's expire also hides a
   * shown balloon.
   */
  public boolean isExpired() { return myExpired; }

  public void notify(Project project) { Notifications.Bus.notify(this, project); }

  @Override
  public String toString() { return myType + " [" + myGroupId + "] " + (myTitle.isEmpty() ? "" : myTitle + ": ") + myContent; }
}
