package com.intellij.sql.psi;

import com.intellij.database.model.DasIndex;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.util.ArrayFactory;

import org.jetbrains.annotations.NotNull;

/**
 * An index.
 */
public interface SqlIndexDefinition extends SqlTableKeyDefinition, DasIndex {
  SqlIndexDefinition[] EMPTY_ARRAY = new SqlIndexDefinition[0];

  /**
   * Size zero reuses EMPTY_ARRAY, so empty results allocate nothing.
   */
  ArrayFactory<SqlIndexDefinition> ARRAY_FACTORY = n -> n == 0 ? EMPTY_ARRAY : new SqlIndexDefinition[n];

  boolean isUnique();

  /**
   * Explicitly takes the SqlTableKeyDefinition version rather than the DasIndex one.
   */
  @Override
  default @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    return SqlTableKeyDefinition.super.getColumnsRef();
  }
}
