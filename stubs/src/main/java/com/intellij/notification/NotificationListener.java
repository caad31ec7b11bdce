// Stand-in for the host IDE's platform: told when a link of a notification is followed.
package com.intellij.notification;

import javax.swing.event.HyperlinkEvent;

public interface NotificationListener {
  /** Opens the followed link in the browser. */
  NotificationListener URL_OPENING_LISTENER = (notification, event) -> {
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      com.intellij.ide.BrowserUtil.browse(event.getURL() != null ? event.getURL().toExternalForm() : event.getDescription());
    }
  };

  void hyperlinkUpdate(Notification notification, HyperlinkEvent event);
}
