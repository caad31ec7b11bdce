// Stand-in for the host IDE's platform: helpers of inline refactorings.
package com.intellij.refactoring.inline;

import com.intellij.psi.PsiReference;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

public final class GenericInlineHandler {
  private GenericInlineHandler() { }

  /** The references ordered so that a later one comes first, and of two starting at one offset the inner one. */
  public static PsiReference[] sortDepthFirstRightLeftOrder(Collection<? extends PsiReference> allReferences) {
    PsiReference[] result = allReferences.toArray(new PsiReference[0]);
    Arrays.sort(result, Comparator.comparingInt((PsiReference ref) -> ref.getElement().getTextRange().getStartOffset())
      .thenComparingInt(ref -> -ref.getElement().getTextRange().getEndOffset()).reversed());
    return result;
  }
}
