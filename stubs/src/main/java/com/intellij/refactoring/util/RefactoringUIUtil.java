// Stand-in for the host IDE's platform: how refactoring messages name an element.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

public final class RefactoringUIUtil {
  private RefactoringUIUtil() { }

  /** "kind name" of the element (its class's kind word and its name; a file by its name). */
  public static String getDescription(PsiElement element, boolean includeParent) {
    // includeParent is ignored here, unlike the platform.
    if (element instanceof PsiFile) return "file " + ((PsiFile)element).getName();
    String kind = element.getClass().getSimpleName().replaceAll("Impl$", "").replaceAll("^(JS|ES6|TypeScript)", "").toLowerCase();
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    return name == null ? kind : kind + " " + name;
  }
}
