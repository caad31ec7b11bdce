package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;

/**
 * The defined side of an assignment, such as {@code a.b} in {@code a.b = 1}.
 */
public interface JSDefinitionExpression extends JSExpression, PsiNamedElement {
}
