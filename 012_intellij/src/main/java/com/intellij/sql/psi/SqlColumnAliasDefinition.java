package com.intellij.sql.psi;

import com.intellij.util.ArrayFactory;

/**
 * An alias of a column of a query or view.
 */
public interface SqlColumnAliasDefinition extends SqlTypedDefinition {
  SqlColumnAliasDefinition[] EMPTY_ARRAY = new SqlColumnAliasDefinition[0];

  /**
   * A request for zero elements returns the shared EMPTY_ARRAY instead of a new array.
   */
  ArrayFactory<SqlColumnAliasDefinition> ARRAY_FACTORY = n -> n == 0 ? EMPTY_ARRAY : new SqlColumnAliasDefinition[n];
}
