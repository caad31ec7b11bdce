package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasTypedObject;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlIndexDefinition;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableKeyDefinition;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.stubs.SqlTableKeyStub;

import org.jetbrains.annotations.NotNull;

/**
 * A primary key, a unique key or an index.
 */
public class SqlTableKeyDefinitionImpl extends SqlKIFKImpl<SqlTableKeyStub<?>> implements SqlTableKeyDefinition, SqlIndexDefinition {
  public SqlTableKeyDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlTableKeyDefinitionImpl(@NotNull SqlTableKeyStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public boolean isPrimary() {
    return getConstraintType() == Type.PRIMARY_KEY;
  }

  @Override
  public boolean isUnique() {
    Type type = getConstraintType();
    // A primary key and a UNIQUE constraint are unique by definition.
    if (type == Type.PRIMARY_KEY || type == Type.UNIQUE) return true;
    SqlTableKeyStub<?> stub = getStub();
    // When a stub is present, it answers without parsing the syntax tree.
    if (stub != null) return stub.isUnique();
    // Otherwise uniqueness depends on a UNIQUE keyword among the node's direct children.
    return getNode().findChildByType(SqlTokens.SQL_UNIQUE) != null;
  }

  /**
   * DESC written after the column's reference in the key's column list.
   */
  @Override
  public @NotNull Sorting getColumnSorting(@NotNull DasTypedObject column) {
    for (SqlReferenceExpression ref : getColumnReferences()) {
      // Names compare ignoring case, and a reference with no name never matches.
      if (!column.getName().equalsIgnoreCase(ref.getName())) continue;
      PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(ref);
      // Any matching reference followed by DESC, past whitespace and comments, makes the column
      // descending.
      if (next != null && next.getNode().getElementType() == SqlTokens.SQL_DESC) return Sorting.DESCENDING;
    }
    return Sorting.ASCENDING;
  }
}
