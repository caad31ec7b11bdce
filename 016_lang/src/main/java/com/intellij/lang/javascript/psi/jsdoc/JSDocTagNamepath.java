package com.intellij.lang.javascript.psi.jsdoc;

/**
 * The name-path a JSDoc tag names ("a.b#c" of "@memberof a.b#c").
 */
public interface JSDocTagNamepath extends com.intellij.psi.PsiElement {
}
