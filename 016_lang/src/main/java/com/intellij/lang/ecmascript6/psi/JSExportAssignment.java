package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An assignment of a module's export ("export default x", "export = x").
 */
public interface JSExportAssignment extends com.intellij.lang.javascript.psi.JSStatement {
  /** The exported element: the expression, or a declared class or function. */
  @Nullable
  default com.intellij.lang.javascript.psi.JSElement getStubSafeElement() {
    com.intellij.lang.javascript.psi.JSExpression expression = getExpression();
    // The expression is preferred; declarations are searched only when it is absent.
    if (expression != null) return expression;
    // The first direct child that is a class or a function is taken; null if there is neither.
    return com.intellij.psi.util.PsiTreeUtil.getChildOfAnyType(this, com.intellij.lang.javascript.psi.ecmal4.JSClass.class,
                                                               com.intellij.lang.javascript.psi.JSFunction.class);
  }

  /** The exported name when the export is a plain unqualified reference ("export = Foo"), else null. */
  @Nullable
  default String getInitializerReference() {
    com.intellij.lang.javascript.psi.JSExpression expression = getExpression();
    // Parentheses are peeled to any depth, so "export = ((Foo))" gives "Foo".
    while (expression instanceof com.intellij.lang.javascript.psi.JSParenthesizedExpression) {
      expression = ((com.intellij.lang.javascript.psi.JSParenthesizedExpression)expression).getInnerExpression();
    }
    // A qualified reference such as "A.Foo" gives null, as does any expression that is not a
    // reference.
    return expression instanceof com.intellij.lang.javascript.psi.JSReferenceExpression &&
           ((com.intellij.lang.javascript.psi.JSReferenceExpression)expression).getQualifier() == null
           ? ((com.intellij.lang.javascript.psi.JSReferenceExpression)expression).getReferenceName() : null;
  }

  @Nullable
  com.intellij.lang.javascript.psi.JSExpression getExpression();
}
