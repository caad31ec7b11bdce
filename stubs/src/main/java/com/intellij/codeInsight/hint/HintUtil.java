// Stand-in for the host IDE's platform: the colours of hints.
package com.intellij.codeInsight.hint;

import java.awt.Color;

public final class HintUtil {
  private HintUtil() { }

  /**
   * These colours are fixed here, while IntelliJ takes them from the current theme.
   */
  public static Color getErrorColor() { return new Color(0xFFDCDC); }

  /** A label with the text and icon of a question hint. */
  public static javax.swing.JComponent createQuestionLabel(String text, javax.swing.Icon icon) { return new javax.swing.JLabel(text, icon, javax.swing.SwingConstants.LEADING); }

  public static Color getInformationColor() { return new Color(0xF7F7F7); }

  /** A label showing the HTML, its links told to the listener. */
  public static javax.swing.JComponent createInformationLabel(String html, javax.swing.event.HyperlinkListener listener,
                                                              java.awt.event.MouseListener mouseListener,
                                                              com.intellij.openapi.util.Ref<?> updatedText) {
    javax.swing.JEditorPane pane = new javax.swing.JEditorPane("text/html", html);
    pane.setEditable(false);
    if (listener != null) pane.addHyperlinkListener(listener);
    if (mouseListener != null) pane.addMouseListener(mouseListener);
    return pane;
  }
}
