package com.intellij.sql.psi;

import com.intellij.database.model.PsiColumn;
import com.intellij.util.ArrayFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a table definition.
 */
public interface SqlColumnDefinition extends SqlTypedDefinition, PsiColumn {
  SqlColumnDefinition[] EMPTY_ARRAY = new SqlColumnDefinition[0];

  /**
   * A request for zero elements returns the shared EMPTY_ARRAY.
   */
  ArrayFactory<SqlColumnDefinition> ARRAY_FACTORY = n -> n == 0 ? EMPTY_ARRAY : new SqlColumnDefinition[n];

  @NotNull List<SqlConstraintDefinition> getConstraints();

  /**
   * The key getters may return null; the constraint list is never null.
   */
  @Nullable SqlTableKeyDefinition getPrimaryKey();

  @Nullable SqlTableKeyDefinition getUniqueKey();

  @Nullable SqlForeignKeyDefinition getForeignKey();
}
