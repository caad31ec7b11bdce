package com.intellij.sql.psi;

import com.intellij.psi.PsiNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression with an alias (an alias may also name its columns).
 */
public interface SqlAsExpression extends SqlExpression, PsiNamedElement {
  /**
   * The expression and the alias name may each be null; the column alias list is never null.
   */
  @Nullable SqlExpression getExpression();

  @Nullable SqlIdentifier getNameElement();

  @NotNull List<SqlColumnAliasDefinition> getColumnAliasList();
}
