// Stand-in for the host IDE's platform: lays a form out: rows of a label and its component, or of a component alone.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  /**
   * These setters ignore their argument in this stub, unlike the platform's, which applies the gap
   * or alignment to the rows.
   */
  public FormBuilder setAlignLabelOnRight(boolean alignLabelOnRight) { return this; }

  public FormBuilder setHorizontalGap(int gap) { return this; }

  public FormBuilder setVerticalGap(int gap) { return this; }

  public FormBuilder addLabeledComponent(String label, JComponent component) {
    JLabel labelComponent = new JLabel(label);
    labelComponent.setLabelFor(component);
    myPanel.add(labelComponent, constraints(0, 1, 0));
    myPanel.add(component, constraints(1, 1, 0));
    myRow++;
    return this;
  }

  /** A row of a label component and its component. */
  public FormBuilder addLabeledComponent(JComponent label, JComponent component) {
    if (label instanceof JLabel) ((JLabel)label).setLabelFor(component);
    myPanel.add(label, constraints(0, 1, 0));
    myPanel.add(component, constraints(1, 1, 0));
    myRow++;
    return this;
  }

  /** A row whose component takes the height left. */
  public FormBuilder addLabeledComponentFillVertically(String label, JComponent component) {
    JLabel labelComponent = new JLabel(label);
    labelComponent.setLabelFor(component);
    myPanel.add(labelComponent, constraints(0, 1, 0));
    myPanel.add(component, constraints(1, 1, 1));
    myRow++;
    return this;
  }

  /** A row of the component alone, the gap above it. */
  public FormBuilder addComponent(JComponent component, int topInset) { return addComponent(component); }

  /** A row of a label and its component, the gap above it. */
  public FormBuilder addLabeledComponent(String label, JComponent component, int topInset) { return addLabeledComponent(label, component); }

  public FormBuilder addComponent(JComponent component) {
    myPanel.add(component, constraints(0, 2, 0));
    myRow++;
    return this;
  }

  /** A row of a line that separates what is above from what is below. */
  public FormBuilder addSeparator() { return addComponent(new javax.swing.JSeparator()); }

  /** A row of the component alone, taking the height left. */
  public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
    myPanel.add(component, constraints(0, 2, 1));
    myRow++;
    return this;
  }

  public JPanel getPanel() {
    return myPanel;
  }

  private GridBagConstraints constraints(int column, int width, double weightY) {
    return new GridBagConstraints(column, myRow, width, 1, column == 0 && width == 1 ? 0 : 1, weightY, GridBagConstraints.WEST,
                                  GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0);
  }
}
