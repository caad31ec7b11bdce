package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

import javax.swing.JComponent;

/**
 * A component with a browse button that does nothing and is not shown: it lines the component up with the fields of a
 * form that have a browse button.
 */
public class ComponentWithEmptyBrowseButton<Comp extends JComponent> extends ComponentWithBrowseButton<Comp> {
  public ComponentWithEmptyBrowseButton(Comp component) {
    super(component, null);
    // The button is both disabled and hidden, and it has no listener, so it never acts.
    getButton().setEnabled(false);
    getButton().setVisible(false);
  }

  public static <Comp extends JComponent> ComponentWithEmptyBrowseButton<Comp> wrap(Comp component) {
    return new ComponentWithEmptyBrowseButton<>(component);
  }
}
