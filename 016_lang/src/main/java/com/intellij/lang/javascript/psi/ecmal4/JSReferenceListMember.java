package com.intellij.lang.javascript.psi.ecmal4;

/**
 * An entry of an "extends" or "implements" list.
 */
public interface JSReferenceListMember extends com.intellij.lang.javascript.psi.JSElement {
  /** The class expression ("A", "a.B", "mixin(C)"). */
  @org.jetbrains.annotations.Nullable
  com.intellij.lang.javascript.psi.JSExpression getExpression();

  /** The expression's text ("a.B"). */
  @org.jetbrains.annotations.Nullable
  default String getReferenceText() {
    com.intellij.lang.javascript.psi.JSExpression expression = getExpression();
    // Null when the member has no expression. Otherwise the expression's source text as written,
    // so "a . B" stays spaced.
    return expression != null ? expression.getText() : null;
  }

  /** The type arguments ("<T>" of "A<T>"). */
  @org.jetbrains.annotations.NotNull
  com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration[] getTypeArguments();

  @org.jetbrains.annotations.NotNull
  java.util.List<com.intellij.lang.javascript.psi.JSType> getTypeArgumentsAsTypes();

  /** The classes the expression resolves to. */
  @org.jetbrains.annotations.NotNull
  java.util.Collection<JSClass> getClasses();
}
