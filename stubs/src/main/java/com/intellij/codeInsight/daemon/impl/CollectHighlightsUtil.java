// Stand-in for the host IDE's platform: the elements of a file that lie in a range (what highlighting passes visit).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public final class CollectHighlightsUtil {
  private CollectHighlightsUtil() { }

  /** The elements under the root (the root too) whose text lies inside the range, children before parents. */
  public static List<PsiElement> getElementsInRange(PsiElement root, int startOffset, int endOffset) {
    List<PsiElement> result = new ArrayList<>();
    collect(root, new TextRange(startOffset, endOffset), result);
    return result;
  }

  private static void collect(PsiElement element, TextRange range, List<PsiElement> result) {
    TextRange elementRange = element.getTextRange();
    if (elementRange == null || !elementRange.intersects(range)) return;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, range, result);
    if (range.contains(elementRange)) result.add(element);
  }
}
