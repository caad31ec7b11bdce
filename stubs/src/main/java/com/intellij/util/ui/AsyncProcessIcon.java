// Stand-in for the host IDE's platform: the icon that turns while work goes on (here: its name, as a label).
package com.intellij.util.ui;

import javax.swing.JLabel;

public class AsyncProcessIcon extends JLabel {
  public AsyncProcessIcon(String name) { super(name); }
}
