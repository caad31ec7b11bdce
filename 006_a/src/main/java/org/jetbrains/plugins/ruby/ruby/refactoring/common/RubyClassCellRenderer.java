/*
 * Shows Ruby classes and modules in Swing lists as a label holding the qualified name and an icon.
 * The list callback lets DefaultListCellRenderer set colours and selection state first, then hands
 * off to the static customizeRenderer, which overwrites the label's text and icon and can be
 * applied to any other JLabel as well.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyClassCellRenderer extends DefaultListCellRenderer {
  /**
   * Fixed per renderer; the no-argument constructor sets it to true.
   */
  private final boolean showReadOnly;

  public RubyClassCellRenderer() {
    setOpaque(true);
    showReadOnly = true;
  }

  public RubyClassCellRenderer(final boolean showReadOnly) {
    setOpaque(true);
    this.showReadOnly = showReadOnly;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    // Must run first: it applies selection colours and default text, which customizeRenderer then
    // replaces.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    return customizeRenderer(this, value, showReadOnly);
  }

  public static JLabel customizeRenderer(final JLabel cellRendererComponent, final Object value, final boolean showReadOnly) {
    // Precondition: every list value is an RContainer, or this cast throws ClassCastException.
    RContainer aClass = ((RContainer)value);
    cellRendererComponent.setText(getClassText(aClass));
    // icon flags: 1 = visibility, 2 = read-only status
    int flags = 1;

    if (showReadOnly) {
      flags |= 2;
    }
    final Icon icon = aClass.getIcon(flags);
    // With no icon returned, the label's current icon is left unchanged.
    if (icon != null) {
      cellRendererComponent.setIcon(icon);
    }
    return cellRendererComponent;
  }

  public static String getClassText(final RContainer aClass) {
    String qualifiedName;
    // Any container that is not an RClass is cast to RModule, so other RContainer kinds throw
    // here.
    if (aClass instanceof RClass) {
      qualifiedName = ((RClass)aClass).getQualifiedName();
    } else {
      qualifiedName = ((RModule)aClass).getQualifiedName();
    }
    // Falls back to the plain name when no qualified name can be built.
    if (qualifiedName != null) {
      return qualifiedName;
    } else {
      return aClass.getName();
    }
  }
}
