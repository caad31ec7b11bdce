// Stand-in for the host IDE's platform: a component with its label (beside it or above it).
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledComponent<Comp extends JComponent> extends JPanel {
  private final JLabel myLabel = new JLabel();
  private Comp myComponent;

  public LabeledComponent() {
    super(new BorderLayout());
    add(myLabel, BorderLayout.NORTH);
  }

  public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text) {
    LabeledComponent<Comp> labeled = new LabeledComponent<>();
    labeled.setComponent(component);
    labeled.setText(text);
    return labeled;
  }

  public void setComponent(Comp component) {
    if (myComponent != null) remove(myComponent);
    myComponent = component;
    add(component, BorderLayout.CENTER);
    myLabel.setLabelFor(component);
  }

  public Comp getComponent() { return myComponent; }

  public JLabel getLabel() { return myLabel; }

  /** The label's text; "&" marks the mnemonic and is not shown. */
  public void setText(String text) { myLabel.setText(text == null ? null : text.replace("&", "")); }

  public String getText() { return myLabel.getText(); }

  /** BorderLayout.NORTH or WEST of the component. */
  public void setLabelLocation(String borderConstraint) {
    remove(myLabel);
    add(myLabel, borderConstraint);
  }

  /** Lines the label up with the anchor's (no layout of the sizes here). */
  public void setAnchor(JComponent anchor) { }
}
