// Stand-in for the host IDE's platform: a popup window, with only the members the parts call.
package com.intellij.openapi.ui.popup;

import java.awt.Dimension;

public interface JBPopup {
  void setSize(Dimension size);

  /** Shows the popup at the editor's caret. */
  default void showInBestPositionFor(com.intellij.openapi.editor.Editor editor) { }

  /** Shows the popup in the middle of the project's window. */
  default void showCenteredInCurrentWindow(com.intellij.openapi.project.Project project) { showInBestPositionFor((com.intellij.openapi.editor.Editor)null); }

  /** Shows the popup below the component (headless: a list popup is chosen from at once). */
  default void showUnderneathOf(java.awt.Component owner) {
    // Other popups stay hidden in this stub; the platform shows them.
    if (this instanceof ListPopup) ((ListPopup)this).showInBestPositionFor(com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT);
  }
}
