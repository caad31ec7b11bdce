// Stand-in for the host IDE's platform: an action a notification offers; performed with the notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction extends AnAction {
  private Notification myNotification;

  protected NotificationAction(String text) {
    super(text);
  }

  @Override
  public final void actionPerformed(AnActionEvent e) {
    // Passes the notification set by addAction (null if none); the platform reads it from the
    // event.
    actionPerformed(e, myNotification);
  }

  public abstract void actionPerformed(AnActionEvent e, Notification notification);

  void setNotification(Notification notification) {
    myNotification = notification;
  }
}
