package com.jetbrains.clones.languagescope;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** The form of the CSS scope's index settings: the two anonymization switches. */
public class CssIndexOptionsPanel {
  protected final JPanel panel;
  protected final JCheckBox anonymizeNames;
  protected final JCheckBox anonymizeValues;

  public CssIndexOptionsPanel() {
    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // New check boxes start unchecked, matching the configuration's defaults of false.
    anonymizeNames = new JCheckBox("Anonymize property and selector names");
    anonymizeValues = new JCheckBox("Anonymize values");
    panel.add(anonymizeNames);
    panel.add(anonymizeValues);
  }
}
