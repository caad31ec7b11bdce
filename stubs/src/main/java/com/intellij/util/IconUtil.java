// Stand-in for the host IDE's platform: common icons (blank placeholders).
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class IconUtil {
  private IconUtil() { }

  public static Icon getAddIcon() { return EmptyIcon.create(16); }
}
