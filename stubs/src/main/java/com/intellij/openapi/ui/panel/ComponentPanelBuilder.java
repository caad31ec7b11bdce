// Stand-in for the host IDE's platform: a panel of a component with a comment (a smaller text) below it.
package com.intellij.openapi.ui.panel;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComponentPanelBuilder {
  private final JComponent myComponent;
  private String myComment;

  public ComponentPanelBuilder(JComponent component) {
    myComponent = component;
  }

  public ComponentPanelBuilder withComment(String comment) {
    myComment = comment;
    return this;
  }

  public JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(myComponent, BorderLayout.CENTER);
    if (myComment != null && !myComment.isEmpty()) panel.add(new JLabel(myComment), BorderLayout.SOUTH);
    return panel;
  }
}
