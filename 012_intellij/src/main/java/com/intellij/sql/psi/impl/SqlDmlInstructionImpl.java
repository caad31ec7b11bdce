package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlDmlInstruction;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlInsertDmlInstruction;
import com.intellij.sql.psi.SqlReferenceExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a data-changing statement that names the target table and the values (INSERT INTO
 * t (a, b) ..., UPDATE t SET ...).
 */
public class SqlDmlInstructionImpl extends SqlCompositeElementImpl implements SqlDmlInstruction, SqlInsertDmlInstruction {
  public SqlDmlInstructionImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * The first child that is a table reference or an aliased expression is the target; later
   * children are never looked at. Null when no child qualifies.
   */
  public @Nullable SqlExpression getTargetExpression() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof SqlReferenceExpression &&
          ((SqlReferenceExpression)child).getReferenceElementType().getTargetKind() == ObjectKind.TABLE) {
        return (SqlExpression)child;
      }
      // An aliased target ("t AS x") is returned whole, with its alias, not the reference inside
      // it.
      if (child instanceof SqlAsExpressionImpl) return (SqlExpression)child;
    }
    return null;
  }
}
