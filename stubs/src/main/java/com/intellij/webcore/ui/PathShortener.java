// Stand-in for the host IDE's platform: shows paths under the user's home as "~/..." in a text field, and reads them back whole.
package com.intellij.webcore.ui;

import java.io.File;
import javax.swing.JTextField;

public final class PathShortener {
  private PathShortener() { }

  /** The field shows the path as the user typed it; the stand-in shortens nothing (the text stays the path). */
  public static void enablePathShortening(JTextField textField, JTextField baseDirTextField) { }

  /** The path the field holds: "~" stands for the user's home. */
  public static String getAbsolutePath(JTextField textField) {
    String text = textField.getText().trim();
    if (text.equals("~") || text.startsWith("~/") || text.startsWith("~" + File.separator)) {
      text = System.getProperty("user.home") + text.substring(1);
    }
    return text;
  }
}
