// Stand-in for the host IDE's platform: a popup list to choose from.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;

public interface ListPopup extends JBPopup {
  PopupStep<?> getListStep();

  void showInBestPositionFor(DataContext dataContext);

  /** Shows the popup at the point (headless: chosen from at once, as below a component). */
  default void show(com.intellij.ui.awt.RelativePoint point) { showInBestPositionFor(DataContext.EMPTY_CONTEXT); }
}
