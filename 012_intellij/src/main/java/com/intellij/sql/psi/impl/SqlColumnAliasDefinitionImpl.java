package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.stubs.SqlColumnAliasStub;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column name of an alias's column list, or of a view's or named query's.
 */
public class SqlColumnAliasDefinitionImpl extends SqlStubbedTypedDefinitionImpl<SqlColumnAliasStub> implements SqlColumnAliasDefinition {
  /**
   * Built from the parsed tree.
   */
  public SqlColumnAliasDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlColumnAliasDefinitionImpl(@NotNull SqlColumnAliasStub stub, @NotNull IStubElementType type) {
    // Built from an index stub, without the tree.
    super(stub, type);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    // Always a column, also in a view's or named query's column list.
    return ObjectKind.COLUMN;
  }
}
