package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/**
 * Base of every JavaScript PSI element.
 */
public interface JSElement extends PsiElement {
}
