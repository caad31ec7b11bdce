package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlSelectOption;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SELECT and its expressions.
 */
public class SqlSelectClauseImpl extends SqlClauseImpl implements SqlSelectClause {
  public SqlSelectClauseImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull List<SqlExpression> getExpressions() {
    // Only direct children are returned. Select options are separate children and come from
    // getOptions.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class);
  }

  @Override
  public @NotNull List<SqlSelectOption> getOptions() {
    // The list is empty when the clause has no option.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlSelectOption.class);
  }
}
