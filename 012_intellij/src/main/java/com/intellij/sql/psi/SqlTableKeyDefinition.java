package com.intellij.sql.psi;

import com.intellij.database.model.DasTableKey;
import com.intellij.util.ArrayFactory;

/**
 * A primary or unique key.
 */
public interface SqlTableKeyDefinition extends SqlConstraintDefinition, DasTableKey {
  SqlTableKeyDefinition[] EMPTY_ARRAY = new SqlTableKeyDefinition[0];

  /**
   * Size zero reuses EMPTY_ARRAY, so empty results allocate nothing.
   */
  ArrayFactory<SqlTableKeyDefinition> ARRAY_FACTORY = n -> n == 0 ? EMPTY_ARRAY : new SqlTableKeyDefinition[n];
}
