// Stand-in for the host IDE's platform: PSI helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiUtilBase {
  private PsiUtilBase() { }

  /**
   * For an element of a copy of a file (as completion works on), the element of the same class at the same place in
   * the original file; the element itself where its file is no copy; null where the original has none there.
   */
  public static <T extends PsiElement> T getOriginalElement(T element, Class<? extends T> elementClass) {
    PsiFile file = element.getContainingFile();
    PsiFile original = file == null ? null : file.getOriginalFile();
    if (original == null || original == file) return element;
    int offset = element.getTextRange().getStartOffset();
    PsiElement leaf = original.findElementAt(offset);
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (elementClass.isInstance(e) && e.getTextRange().getStartOffset() == offset) return elementClass.cast(e);
    }
    return null;
  }
}
