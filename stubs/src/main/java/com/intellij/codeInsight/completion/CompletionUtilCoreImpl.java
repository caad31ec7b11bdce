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
}
