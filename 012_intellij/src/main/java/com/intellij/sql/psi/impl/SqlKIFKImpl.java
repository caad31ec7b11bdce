package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasTable;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of keys, indices and foreign keys (they name a table and columns of it): the table is
 * the definition they are written in, or the one their ON clause names.
 */
public abstract class SqlKIFKImpl<S extends SqlNamedElementStub<?>> extends SqlConstraintStubbedDefinitionImpl<S> {
  public SqlKIFKImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlKIFKImpl(@NotNull S stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /**
   * The reference to the table named by the definition itself (CREATE INDEX ... ON t), or null.
   */
  @Override
  public @Nullable SqlReferenceExpression getParentRef() {
    for (SqlReferenceExpression ref : PsiTreeUtil.getChildrenOfTypeAsList(this, SqlReferenceExpression.class)) {
      // The first child reference that targets a table. Column references are skipped.
      if (ref.getReferenceElementType().getTargetKind() == com.intellij.database.model.ObjectKind.TABLE) return ref;
    }
    return null;
  }

  /**
   * The name of the table the definition belongs to, or null when it is not known.
   */
  public @Nullable String getTableName() {
    // An enclosing table definition wins over a table named by the ON reference.
    SqlTableDefinition table = PsiTreeUtil.getParentOfType(this, SqlTableDefinition.class);
    if (table != null) return table.getName();
    SqlReferenceExpression ref = getParentRef();
    return ref == null ? null : ref.getName();
  }

  @Override
  public @Nullable DasTable getTable() {
    // The inherited lookup comes first. The ON reference is resolved only when it finds nothing,
    // and a target that is not a table, or none at all, gives null.
    DasTable table = super.getTable();
    if (table != null) return table;
    SqlReferenceExpression ref = getParentRef();
    Object target = ref == null ? null : ref.resolve();
    return target instanceof DasTable ? (DasTable)target : null;
  }
}
