// Stand-in for the host IDE's platform: what a language shows as the documentation of an element (extension point
// lang.documentationProvider): the one-line info on hover and the full documentation.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;

public interface DocumentationProvider {
  /** The short info of the element the original element (where the user points) stands for, or null. */
  default String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) { return null; }

  /** The documentation of the element, or null. */
  default String generateDoc(PsiElement element, PsiElement originalElement) { return null; }
}
