// Stand-in for the host IDE's platform: structural equality of elements.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

public final class PsiEquivalenceUtil {
  private PsiEquivalenceUtil() {
  }

  /** Whether the two elements are the same element, or have the same kind and the same text. */
  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null || element1.getClass() != element2.getClass()) return false;
    String text1 = element1.getText();
    return text1 != null && text1.equals(element2.getText());
  }
}
