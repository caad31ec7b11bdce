package com.intellij.sql.psi;

import com.intellij.database.model.DasArgument;
import com.intellij.util.ArrayFactory;

/**
 * A parameter of a routine.
 */
public interface SqlParameterDefinition extends SqlTypedDefinition, DasArgument {
  SqlParameterDefinition[] EMPTY_ARRAY = new SqlParameterDefinition[0];

  /**
   * Size zero reuses EMPTY_ARRAY, so empty results allocate nothing.
   */
  ArrayFactory<SqlParameterDefinition> ARRAY_FACTORY = n -> n == 0 ? EMPTY_ARRAY : new SqlParameterDefinition[n];
}
