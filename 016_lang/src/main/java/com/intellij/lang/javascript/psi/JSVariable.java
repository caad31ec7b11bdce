package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declared variable (also a field, a parameter).
 */
public interface JSVariable extends JSFieldVariable {
  /** Whether the declaration is block scoped ("let", "const"). */
  default boolean hasBlockScope() {
    return isLocal();
  }

  /** The initializer's text when it is a literal or a reference ("a.b"), else null. */
  @Nullable
  default String getLiteralOrReferenceInitializerText() {
    JSExpression initializer = getInitializerOrStub();
    return initializer instanceof JSLiteralExpression || initializer instanceof JSReferenceExpression ? initializer.getText() : null;
  }
  JSVariable[] EMPTY_ARRAY = new JSVariable[0];

  /** Whether it is declared with "const". */
  boolean isConst();

  /** Whether it is declared with "let" or "const" (block scoped). */
  boolean isLocal();
}
