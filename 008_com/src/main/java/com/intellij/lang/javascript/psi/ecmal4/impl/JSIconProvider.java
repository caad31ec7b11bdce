package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

/** Icons of what JavaScript names that is no JavaScript element: an HTML tag (a blank placeholder). */
public final class JSIconProvider {
  /**
   * A 16-pixel empty icon that takes the room of an icon without drawing anything.
   */
  public static final Icon HTML_TAG_ICON = EmptyIcon.create(16);

  private JSIconProvider() {
  }
}
