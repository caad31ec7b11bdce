package com.jetbrains.clones.languagescope;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import java.awt.FlowLayout;

/** The form of the CSS duplicates inspection's options: the smallest size of a reported duplicate. */
public class CssInspectionOptionsPanel {
  protected final JPanel myPanel;
  protected final JSpinner myMinSize;

  public CssInspectionOptionsPanel() {
    myPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The default number model starts at 0 and has no bounds. No minimum size is enforced here.
    myMinSize = new JSpinner();
    JLabel label = new JLabel("Minimal duplicate size:");
    label.setLabelFor(myMinSize);
    myPanel.add(label);
    myPanel.add(myMinSize);
  }
}
