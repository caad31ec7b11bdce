// Stand-in for the host IDE's platform: the platform's icons, blank placeholders of 16x16.
package com.intellij.icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class AllIcons {
  private static Icon icon() { return EmptyIcon.create(16); }

  public static final class Nodes {
    public static final Icon Property = icon();
    public static final Icon Folder = icon();
    public static final Icon Class = icon();
    public static final Icon Field = icon();
    public static final Icon Method = icon();
    public static final Icon Function = icon();
    public static final Icon Variable = icon();
    public static final Icon Parameter = icon();
    public static final Icon Tag = icon();
    public static final Icon Annotationtype = icon();
  }

  public static final class FileTypes {
    public static final Icon Any_type = icon();
    public static final Icon Config = icon();
    public static final Icon Text = icon();
    public static final Icon Unknown = icon();
  }

  public static final class General {
    public static final Icon Settings = icon();
    public static final Icon Add = icon();
    public static final Icon Remove = icon();
    public static final Icon Error = icon();
    public static final Icon Warning = icon();
    public static final Icon Information = icon();
  }

  public static final class Actions {
    public static final Icon Execute = icon();
    public static final Icon Refresh = icon();
  }
}
