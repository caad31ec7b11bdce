package com.intellij.lang.javascript.psi.jsdoc;

/**
 * The value of a JSDoc tag (the name after "@param").
 */
public interface JSDocTagValue extends com.intellij.psi.PsiElement {
}
