// Stand-in for the host IDE's platform: a popup to choose an item of a list. Headless here: showing it chooses the list's first item
// (selects it and runs the chosen-item callback).
package com.intellij.openapi.ui.popup;

import javax.swing.JList;
import javax.swing.JScrollPane;

public class PopupChooserBuilder<T> {
  private final JList<T> myList;
  private final JScrollPane myScrollPane;
  private Runnable myCallback;

  public PopupChooserBuilder(JList<T> list) {
    myList = list;
    myScrollPane = new JScrollPane(list);
  }

  public PopupChooserBuilder<T> setTitle(String title) {
    // This stub drops the title, which the platform shows atop the popup.
    return this;
  }

  public PopupChooserBuilder<T> setItemChoosenCallback(Runnable callback) {
    myCallback = callback;
    return this;
  }

  public JScrollPane getScrollPane() {
    return myScrollPane;
  }

  public JBPopup createPopup() {
    return new JBPopup() {
      @Override
      public void setSize(java.awt.Dimension size) { }

      @Override
      public void showInBestPositionFor(com.intellij.openapi.editor.Editor editor) {
        if (myList.getModel().getSize() == 0) return;
        myList.setSelectedIndex(0);
        if (myCallback != null) myCallback.run();
      }
    };
  }

  public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) {
    return this;
  }
}
