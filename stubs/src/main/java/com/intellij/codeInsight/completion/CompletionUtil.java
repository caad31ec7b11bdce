// Stand-in for the host IDE's platform: completion helpers. Completion works on a copy of the file; an element of a copy maps back
// to the element at the same place in the original file (or to null when there is none of the same kind there).
package com.intellij.codeInsight.completion;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class CompletionUtil {
  /** Set on a copy of a file made for completion: the original file. */
  public static final Key<PsiFile> ORIGINAL_FILE = Key.create("CompletionUtil.originalFile");
  /**
   * The platform's dummy identifier is a different word, so nothing should rely on this one.
   */
  public static final String DUMMY_IDENTIFIER = "completionDummy ";

  private CompletionUtil() { }

  /** The original of an element of a completion copy, the element itself when it is not in a copy, or null when it has no original. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getOriginalElement(T element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    PsiFile original = file == null ? null : file.getUserData(ORIGINAL_FILE);
    if (original == null) return element;
    if (element == file) return (T)original;
    PsiElement candidate = original.findElementAt(element.getTextRange().getStartOffset());
    for (PsiElement e = candidate; e != null && e != original; e = e.getParent()) {
      if (e.getClass() == element.getClass() && e.getTextRange().getStartOffset() == element.getTextRange().getStartOffset()) return (T)e;
    }
    return null;
  }

  public static <T extends PsiElement> T getOriginalOrSelf(T element) {
    T original = getOriginalElement(element);
    return original == null ? element : original;
  }
}
