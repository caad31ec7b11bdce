// Stand-in for the host IDE's platform: insets (at the scale 1 of this host).
package com.intellij.util.ui;

import java.awt.Insets;

public class JBInsets extends Insets {
  public JBInsets(int top, int left, int bottom, int right) { super(top, left, bottom, right); }
}
