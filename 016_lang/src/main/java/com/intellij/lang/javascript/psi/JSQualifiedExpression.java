package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An expression with an optional qualifier before it, such as {@code a.b} or {@code a[b]}.
 */
public interface JSQualifiedExpression extends JSExpression {
  /**
   * Null for an unqualified name, such as a plain "b".
   */
  @Nullable
  JSExpression getQualifier();
}
