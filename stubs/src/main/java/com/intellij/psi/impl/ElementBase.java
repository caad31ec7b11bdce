// Stand-in for the host IDE's platform: icons of elements (no overlays are painted: the base icon is given).
package com.intellij.psi.impl;

import javax.swing.Icon;

public abstract class ElementBase {
  public static Icon createLayeredIcon(Object element, Icon icon, int flags) {
    return icon;
  }
}
