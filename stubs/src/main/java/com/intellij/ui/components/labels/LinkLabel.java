// Stand-in for the host IDE's platform: a label that tells its listener when the link is clicked.
package com.intellij.ui.components.labels;

import javax.swing.Icon;
import javax.swing.JLabel;

public class LinkLabel<T> extends JLabel {
  private final LinkListener<T> myListener;

  public LinkLabel(String text, Icon icon, LinkListener<T> listener) {
    super(text, icon, LEADING);
    myListener = listener;
  }

  /** Clicks the link. */
  public void doClick() {
    if (myListener != null) myListener.linkSelected(this, null);
  }
}
