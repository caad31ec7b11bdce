package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table expression whose type may depend on the tables before it (lateral).
 */
public interface SqlLateralAwareExpression extends SqlExpression {
  /**
   * The type depends on the context given; the context may be null.
   */
  @NotNull SqlType getSqlType(@Nullable PsiElement context);
}
