package com.intellij.lang.javascript.psi;

/**
 * A piece of code holding one expression, parsed in the context of another element.
 */
public interface JSExpressionCodeFragment extends com.intellij.psi.PsiFile {
}
