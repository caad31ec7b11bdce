package com.intellij.lang.javascript.psi;

/**
 * A piece of code holding one expression, parsed in the context of another element.
 */
public interface JSExpressionCodeFragment extends com.intellij.psi.PsiFile {
  /** The completion variants the fragment offers at the top of its code (in place of the keywords of a file). */
  java.util.List<?> getTopLevelVariants(com.intellij.psi.PsiElement position);

  /** Makes the element usable in the fragment (a fragment has no import declarations of its own). */
  void importElement(JSElement element);
}
