// Stand-in for the host IDE's platform: popups to choose one of several elements. Headless here: showing the popup chooses the
// first element.
package com.intellij.codeInsight.navigation;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.PsiElementProcessor;

public final class NavigationUtil {
  private NavigationUtil() { }

  /** A popup of the elements; choosing one gives it to the processor. */
  public static <T extends PsiElement> ChoicePopup getPsiElementPopup(T[] elements, PsiElementListCellRenderer<T> renderer, String title,
                                                                     PsiElementProcessor<T> processor) {
    return new ChoicePopup(() -> {
      if (elements.length > 0) processor.execute(elements[0]);
    });
  }

  /** The popup of getPsiElementPopup. */
  public static final class ChoicePopup implements com.intellij.openapi.ui.popup.JBPopup {
    private final Runnable myChooseFirst;

    ChoicePopup(Runnable chooseFirst) { myChooseFirst = chooseFirst; }

    @Override public void setSize(java.awt.Dimension size) { }

    /** Shows the popup at the editor's caret (headless: chooses the first element). */
    public void showInBestPositionFor(Editor editor) { myChooseFirst.run(); }
  }

  /** Closes the popup when indexing starts (no indexing runs in the background here: nothing to watch). */
  public static void hidePopupIfDumbModeStarts(com.intellij.openapi.ui.popup.JBPopup popup, com.intellij.openapi.project.Project project) { }
}
