// Stand-in for the host IDE's platform: icons of elements (no overlays are painted: the base icon is given).
package com.intellij.psi.impl;

import javax.swing.Icon;

public abstract class ElementBase {
  /** The icon and the other one beside it, in a row. */
  public static Icon buildRowIcon(Icon first, Icon second) {
    com.intellij.ui.RowIcon icon = new com.intellij.ui.RowIcon(2);
    icon.setIcon(first, 0);
    icon.setIcon(second, 1);
    return icon;
  }

  public static Icon createLayeredIcon(Object element, Icon icon, int flags) {
    return icon;
  }
}
