// Stand-in for the host IDE's platform: the platform's icons, blank placeholders of 16x16.
package com.intellij.icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class AllIcons {
  private static Icon icon() { return EmptyIcon.create(16); }

  public static final class Nodes {
    public static final Icon Property = icon();
    public static final Icon Class = icon();
    public static final Icon Function = icon();
    public static final Icon Variable = icon();
    public static final Icon Annotationtype = icon();
  }

  public static final class FileTypes {
    public static final Icon Config = icon();
  }

  public static final class Actions {
    public static final Icon Upload = icon();
    public static final Icon Download = icon();
    public static final Icon Diff = icon();
    public static final Icon Rollback = icon();
    public static final Icon SetDefault = icon();
  }

  public static final class Webreferences {
    public static final Icon Server = icon();
  }
}
