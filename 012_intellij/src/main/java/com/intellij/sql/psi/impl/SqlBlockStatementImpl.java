package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlBlockStatement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block of statements (BEGIN ... END, a routine body): definitions and declarations of its
 * statements are visible to the statements after them.
 */
public class SqlBlockStatementImpl extends SqlStatementImpl implements SqlBlockStatement {
  public SqlBlockStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull List<SqlStatement> getStatements() {
    // Direct children only: a nested block comes back as one statement, not as its contents.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlStatement.class);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlBlockStatement(this);
  }
}
