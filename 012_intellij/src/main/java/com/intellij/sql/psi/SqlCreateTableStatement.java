package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CREATE TABLE.
 */
public interface SqlCreateTableStatement extends SqlCreateStatement, SqlTableDefinition, SqlImplicitDeclarationsProvider {
  /**
   * Here the name is a reference, not a SqlNameElement; it may be null.
   */
  @Override
  @Nullable SqlReferenceExpression getNameElement();

  /**
   * None of these lists is ever null.
   */
  @NotNull List<SqlColumnDefinition> getDeclaredColumns();

  @NotNull List<SqlTableKeyDefinition> getDeclaredKeys();

  @NotNull List<SqlForeignKeyDefinition> getDeclaredForeignKeys();

  @NotNull List<SqlIndexDefinition> getDeclaredIndices();
}
