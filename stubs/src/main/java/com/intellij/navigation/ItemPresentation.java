// Stand-in for the host IDE's platform: how an element is shown in lists: text, location and icon.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
  String getPresentableText();
  default String getLocationString() { return null; }
  Icon getIcon(boolean unused);
}
