// Stand-in for the host IDE's platform: a notification's action that opens a link in the browser.
package com.intellij.notification;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class BrowseNotificationAction extends NotificationAction {
  private final String myLink;

  public BrowseNotificationAction(String text, String link) {
    super(text);
    myLink = link;
  }

  @Override
  public void actionPerformed(AnActionEvent e, Notification notification) {
    BrowserUtil.browse(myLink);
  }
}
