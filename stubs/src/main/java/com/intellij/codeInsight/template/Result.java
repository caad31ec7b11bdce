// Stand-in for the host IDE's platform: the value a live template's variable takes.
package com.intellij.codeInsight.template;

public interface Result {
  /** Called when the variable's field gets the focus. */
  default void handleFocused(com.intellij.psi.PsiFile psiFile, com.intellij.openapi.editor.Document document, int segmentStart, int segmentEnd) {
  }
}
