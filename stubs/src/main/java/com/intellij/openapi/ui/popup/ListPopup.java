// Stand-in for the host IDE's platform: a popup list to choose from.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;

public interface ListPopup extends JBPopup {
  PopupStep<?> getListStep();

  void showInBestPositionFor(DataContext dataContext);
}
