// Stand-in for the host IDE's platform: loads icons: the image at the path on the class path, or a blank 16x16 icon when there is none
// (or when no image can be read, as without a display).
package com.intellij.openapi.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.net.URL;

public final class IconLoader {
  private IconLoader() { }

  public static Icon getIcon(String path, Class<?> aClass) {
    URL url = aClass.getResource(path.startsWith("/") ? path : "/" + path);
    if (url == null) return EmptyIcon.ICON_16;
    try {
      ImageIcon icon = new ImageIcon(url);
      return icon.getIconWidth() > 0 ? icon : EmptyIcon.ICON_16;
    }
    catch (RuntimeException | LinkageError e) {
      return EmptyIcon.ICON_16;
    }
  }
}
