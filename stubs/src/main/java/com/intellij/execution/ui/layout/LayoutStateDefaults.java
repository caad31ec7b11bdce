// Stand-in for the host IDE's platform: the defaults of a run layout's tabs (each tab's text and icon by its id).
package com.intellij.execution.ui.layout;

import javax.swing.Icon;

public interface LayoutStateDefaults {
  LayoutStateDefaults initTabDefaults(int tabId, String defaultTabText, Icon defaultTabIcon);
}
