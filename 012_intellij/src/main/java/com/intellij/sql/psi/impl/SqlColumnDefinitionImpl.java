package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasTable;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlColumnDefinition;
import com.intellij.sql.psi.SqlConstraintDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlForeignKeyDefinition;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.SqlTableKeyDefinition;
import com.intellij.sql.psi.stubs.SqlColumnStub;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a table definition: its name, type and the constraints written on it.
 */
public class SqlColumnDefinitionImpl extends SqlStubbedTypedDefinitionImpl<SqlColumnStub> implements SqlColumnDefinition {
  public SqlColumnDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlColumnDefinitionImpl(@NotNull SqlColumnStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @NotNull List<SqlConstraintDefinition> getConstraints() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlConstraintDefinition.class);
  }

  /**
   * The first constraint of the type wins; a repeated one is ignored.
   */
  private @Nullable SqlConstraintDefinition findConstraint(@NotNull SqlConstraintDefinition.Type type) {
    for (SqlConstraintDefinition constraint : getConstraints()) {
      if (constraint.getConstraintType() == type) return constraint;
    }
    return null;
  }

  @Override
  public @Nullable SqlTableKeyDefinition getPrimaryKey() {
    SqlConstraintDefinition key = findConstraint(SqlConstraintDefinition.Type.PRIMARY_KEY);
    // A primary key constraint that is not a key definition gives null.
    return key instanceof SqlTableKeyDefinition ? (SqlTableKeyDefinition)key : null;
  }

  @Override
  public @Nullable SqlTableKeyDefinition getUniqueKey() {
    SqlConstraintDefinition key = findConstraint(SqlConstraintDefinition.Type.UNIQUE);
    return key instanceof SqlTableKeyDefinition ? (SqlTableKeyDefinition)key : null;
  }

  @Override
  public @Nullable SqlForeignKeyDefinition getForeignKey() {
    SqlConstraintDefinition key = findConstraint(SqlConstraintDefinition.Type.FOREIGN_KEY);
    return key instanceof SqlForeignKeyDefinition ? (SqlForeignKeyDefinition)key : null;
  }

  @Override
  public @Nullable DasTable getTable() {
    // Walks stub parents when there is a stub, so the tree need not be loaded.
    return PsiTreeUtil.getStubOrPsiParentOfType(this, SqlTableDefinition.class);
  }

  @Override
  public boolean isNotNull() {
    SqlColumnStub stub = getStub();
    // With a stub its stored nullability decides and the constraints are not read.
    if (stub != null) return !stub.isNullable();
    // A primary key makes the column not null too: "id int PRIMARY KEY" is not null without NOT
    // NULL written.
    return findConstraint(SqlConstraintDefinition.Type.NOT_NULL) != null || getPrimaryKey() != null;
  }

  @Override
  public @Nullable String getDefault() {
    SqlConstraintDefinition constraint = findConstraint(SqlConstraintDefinition.Type.DEFAULT);
    if (constraint == null) return null;
    // The constraint's expression parameter first, then any expression below it.
    PsiElement expression = constraint.getConstraintParameter(SqlConstraintDefinition.EXPRESSION);
    if (expression == null) expression = PsiTreeUtil.findChildOfType(constraint, SqlExpression.class);
    // The default as written in the source: "DEFAULT 0" gives "0".
    return expression == null ? null : expression.getText();
  }
}
