// Stand-in for the host IDE's platform: a label.
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel() { }

  public JBLabel(String text) { super(text); }

  public JBLabel(javax.swing.Icon icon) { super(icon); }

  public JBLabel(String text, javax.swing.Icon icon, int horizontalAlignment) { super(text, icon, horizontalAlignment); }
}
