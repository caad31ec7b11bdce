package com.intellij.sql.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of a column alias of a view.
 */
public class SqlColumnAliasStub extends SqlTypedDefinitionStub<SqlColumnAliasDefinition> {
  @SuppressWarnings("rawtypes")
  public SqlColumnAliasStub(StubElement parent, @Nullable StringRef name, @Nullable StringRef type) {
    super(parent, SqlCompositeElementTypes.SQL_COLUMN_ALIAS_DEFINITION, name, type);
  }
}
