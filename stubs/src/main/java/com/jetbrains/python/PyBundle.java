// Stand-in for the IDE's Python plug-in: its messages (messages/PyBundle.properties).
package com.jetbrains.python;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class PyBundle {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.PyBundle");

  private PyBundle() { }

  public static String message(String key, Object... params) {
    String message = messageOrNull(key, params);
    return message != null ? message : "!" + key + "!";
  }

  /** The message of the key, or null when the bundle has none. */
  public static String messageOrNull(String key, Object... params) {
    return BUNDLE.containsKey(key) ? MessageFormat.format(BUNDLE.getString(key), params) : null;
  }
}
