/*
 * A PSI element covering a run of statements, returned as an array.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSStatementsRange extends PsiElement {
  JSSourceElement[] getStatementsInRange();
}
