package com.intellij.sql.psi.stubs;

import com.intellij.database.model.DataType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlPsiElementFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of stubbed definitions with a data type; from a stub, the type element is made from the
 * type text the stub keeps.
 */
public class SqlStubbedTypedDefinitionImpl<S extends SqlTypedDefinitionStub<?>> extends SqlStubbedDefinitionImpl<S> implements SqlTypedDefinition {
  public SqlStubbedTypedDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlStubbedTypedDefinitionImpl(@NotNull S stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable SqlTypeElement getTypeElement() {
    // With a stub, the type element is made from the stored type text, not read from the tree. A
    // stub without type text gives null.
    S stub = getStub();
    if (stub != null) {
      String type = stub.getType();
      return type == null ? null : SqlPsiElementFactory.createDataTypeFromText(type, SqlImplUtil.getSqlDialectSafe(this), this, true);
    }
    // Without a stub, the type is the written child element, or null when no type is written.
    return findChildByClass(SqlTypeElement.class);
  }

  @Override
  public @NotNull SqlType getSqlType() {
    // The type written in it (a dialect's getDefinitionType starts from this one).
    SqlTypeElement typeElement = getTypeElement();
    // A definition with no written type gives UNKNOWN, so the result is never null.
    return typeElement == null ? SqlType.UNKNOWN : typeElement.getSqlType();
  }

  @Override
  public @NotNull DataType getDataType() {
    return getSqlType().getDataType();
  }
}
