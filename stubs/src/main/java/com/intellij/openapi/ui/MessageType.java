// Stand-in for the host IDE's platform: the kind of a message (information, warning, error).
package com.intellij.openapi.ui;

import com.intellij.notification.NotificationType;

public final class MessageType {
  public static final MessageType INFO = new MessageType(NotificationType.INFORMATION);
  public static final MessageType WARNING = new MessageType(NotificationType.WARNING);
  public static final MessageType ERROR = new MessageType(NotificationType.ERROR);

  private final NotificationType myType;

  private MessageType(NotificationType type) { myType = type; }

  public NotificationType toNotificationType() { return myType; }

  @Override
  public String toString() { return myType.toString(); }

  /** The icon of the kind (the headless host paints none). */
  public javax.swing.Icon getDefaultIcon() { return null; }
}
