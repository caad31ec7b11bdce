// Stand-in for the host IDE's platform: structural equality of elements.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

public final class PsiEquivalenceUtil {
  private PsiEquivalenceUtil() {
  }

  /**
   * Whether the two elements are equivalent: the same kind and the same children, where leaves (and the children
   * the first comparator orders 0) compare by the second comparator, or by text when it is null.
   */
  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2,
                                              java.util.Comparator<? super PsiElement> resolvedElementsComparator,
                                              java.util.Comparator<? super PsiElement> leafElementsComparator) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null || element1.getClass() != element2.getClass()) return false;
    // resolvedElementsComparator goes unused here; the platform compares references by it.
    PsiElement[] children1 = element1.getChildren();
    PsiElement[] children2 = element2.getChildren();
    if (children1.length == 0 || children2.length == 0) {
      if (leafElementsComparator != null) return leafElementsComparator.compare(element1, element2) == 0;
      return element1.textMatches(element2);
    }
    if (children1.length != children2.length) return false;
    for (int i = 0; i < children1.length; i++) {
      if (!areElementsEquivalent(children1[i], children2[i], resolvedElementsComparator, leafElementsComparator)) return false;
    }
    return true;
  }

  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null || element1.getClass() != element2.getClass()) return false;
    String text1 = element1.getText();
    return text1 != null && text1.equals(element2.getText());
  }
}
