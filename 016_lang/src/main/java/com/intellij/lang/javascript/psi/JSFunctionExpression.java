package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface JSFunctionExpression extends JSFunction, JSExpression {
  /**
   * Null when the function is not assigned to a named element.
   */
  @Nullable JSQualifiedNamedElement getElementAssignedTo();

  @Nullable PsiElement getOwnNameIdentifier();
}
