package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;

/**
 * The defined side of an assignment, such as {@code a.b} in {@code a.b = 1}.
 */
public interface JSDefinitionExpression extends JSExpression, com.intellij.lang.javascript.psi.JSElementBase, JSInitializerOwner {
  /** The type given by a doc comment of the assignment ("/** @type {Foo} *\/ a.b = ..."), or null. */
  @org.jetbrains.annotations.Nullable
  default JSType getTypeFromComment() {
    // No doc comment is read here, so by default this is always null.
    return null;
  }

  /** Its declared type: the doc comment's. */
  @org.jetbrains.annotations.Nullable
  default JSType getJSType() {
    // Only the comment's type; nothing is inferred from the assigned value.
    return getTypeFromComment();
  }

  /** Whether it declares (as "var"-less global definitions and "this.x =" do), not only assigns. */
  default boolean isDeclaration() {
    return false;
  }

  /** The assigned name when the assigned value is a plain unqualified reference ("a.b = Foo"), else null. */
  @org.jetbrains.annotations.Nullable
  default String getInitializerReference() {
    // Only a direct assignment parent is looked at; any other parent gives null.
    com.intellij.psi.PsiElement parent = getParent();
    JSExpression value = parent instanceof JSAssignmentExpression ? ((JSAssignmentExpression)parent).getROperand() : null;
    // A qualified value such as "Foo.Bar" gives null.
    return value instanceof JSReferenceExpression && ((JSReferenceExpression)value).getQualifier() == null
           ? ((JSReferenceExpression)value).getReferenceName() : null;
  }

  /** The expression defined: {@code a.b} of {@code a.b = 1}. */
  default JSExpression getExpression() {
    // The first direct child expression; null when the node holds none.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }
}
