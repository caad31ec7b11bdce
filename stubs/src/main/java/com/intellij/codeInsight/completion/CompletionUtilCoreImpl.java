// Stand-in for the host IDE's platform: completion works on a copy of the file; the original of a copy's element.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilBase;
import org.jetbrains.annotations.Nullable;

public final class CompletionUtilCoreImpl {
  private CompletionUtilCoreImpl() { }

  /** The element of the same class at the same place in the original file; the element itself where its file is no copy. */
  @Nullable
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getOriginalElement(T element) {
    return element == null ? null : PsiUtilBase.getOriginalElement(element, (Class<? extends T>)element.getClass());
  }

  /** The element of the same class at the same place in the file (the original of a completion copy). */
  @Nullable
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getOriginalElement(T element, com.intellij.psi.PsiFile file) {
    if (element == null) return null;
    com.intellij.psi.PsiElement at = file.findElementAt(element.getTextRange().getStartOffset());
    for (com.intellij.psi.PsiElement e = at; e != null && !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      if (e.getClass() == element.getClass() && e.getTextRange().getStartOffset() == element.getTextRange().getStartOffset()) return (T)e;
    }
    return getOriginalElement(element);
  }
}
