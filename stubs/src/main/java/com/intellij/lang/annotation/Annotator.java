// Stand-in for the host IDE's platform: marks elements of a file (extension point annotator, language=...).
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}
