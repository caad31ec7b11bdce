// Stand-in for the host IDE's remote-server framework: shows a message of a server's framework to the user (here: the log).
package com.intellij.remoteServer.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.MessageType;

public class CloudNotifier {
  private static final Logger LOG = Logger.getInstance(CloudNotifier.class);

  private final String myNotificationDisplayId;

  public CloudNotifier(String notificationDisplayId) {
    myNotificationDisplayId = notificationDisplayId;
  }

  public void showMessage(String message, MessageType messageType) {
    // Only logged as a warning here, whatever the message type, while the platform shows the user
    // a notification.
    LOG.warn(myNotificationDisplayId + ": " + messageType + ": " + message);
  }
}
