// Stand-in for the host IDE's platform: common icons (blank placeholders).
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class IconUtil {
  private IconUtil() { }

  public static Icon getAddIcon() { return EmptyIcon.create(16); }

  /** The icon scaled for the font size (a placeholder of that height here). */
  public static Icon scaleByFont(Icon icon, java.awt.Component ancestor, float fontSize) { return EmptyIcon.create(Math.max(1, Math.round(fontSize))); }
}
