package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlUseDatabaseStatement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * USE db, SET SCHEMA s: the namespaces names are looked up in from here on.
 */
public class SqlUseDatabaseStatementImpl extends SqlStatementImpl implements SqlUseDatabaseStatement {
  public SqlUseDatabaseStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull List<SqlReferenceExpression> getUseReferences() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlReferenceExpression.class);
  }

  @Override
  public boolean isInclusive() {
    return false;
  }
}
