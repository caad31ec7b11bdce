// Stand-in for the host IDE's platform: a combo box.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
  }

  public void setMinimumAndPreferredWidth(int width) {
    setMinimumSize(new java.awt.Dimension(width, getMinimumSize().height));
    setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
  }

  public ComboBox(E[] items) {
    super(items);
  }

  public ComboBox(ComboBoxModel<E> model) {
    this(model, -1);
  }

  public ComboBox(ComboBoxModel<E> model, int width) {
    // The width is ignored here; the platform sets it as the minimum and preferred width.
    super(model);
  }
}
