/*
 * Models a function written as an expression. The default isAnonymousFunctionCall climbs past any
 * parentheses around the function and then tests whether it lies inside the callee of the
 * enclosing call.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface JSFunctionExpression extends JSFunction, JSExpression {
  /** Whether it is called where it is written ("(function () {...})()"). */
  default boolean isAnonymousFunctionCall() {
    com.intellij.psi.PsiElement parent = getParent();
    while (parent instanceof JSParenthesizedExpression) parent = parent.getParent();
    // The non-strict ancestor test also counts the function itself as the callee, and it rejects
    // functions passed as arguments: in "foo(function(){})" the parent is a call, but the function
    // lies outside its callee, giving false.
    return parent instanceof JSCallExpression && ((JSCallExpression)parent).getMethodExpression() != null &&
           com.intellij.psi.util.PsiTreeUtil.isAncestor(((JSCallExpression)parent).getMethodExpression(), this, false);
  }
  @Nullable JSQualifiedNamedElement getElementAssignedTo();

  @Nullable PsiElement getOwnNameIdentifier();
}
