// Stand-in for the host IDE's platform: a titled panel whose content can be hidden (shown here, always).
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class HideableDecorator {
  private final JPanel myPanel;

  public HideableDecorator(JPanel panel, String title, boolean adjustWindow) { myPanel = panel; }

  public void setContentComponent(JComponent content) {
    myPanel.removeAll();
    if (content != null) myPanel.add(content);
  }
}
