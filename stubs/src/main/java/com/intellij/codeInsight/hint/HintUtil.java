// Stand-in for the host IDE's platform: the colours of hints.
package com.intellij.codeInsight.hint;

import java.awt.Color;

public final class HintUtil {
  private HintUtil() { }

  public static Color getErrorColor() { return new Color(0xFFDCDC); }

  /** A label with the text and icon of a question hint. */
  public static javax.swing.JComponent createQuestionLabel(String text, javax.swing.Icon icon) { return new javax.swing.JLabel(text, icon, javax.swing.SwingConstants.LEADING); }
}
