/*
 * Mutable Hive foreign key. It narrows the read-only accessors to non-null modifiable types and
 * declares setters for the comment, the column names and the referenced schema, table and key.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseModForeignKey extends HiveBaseForeignKey,
                                               HiveBaseModConstraint,
                                               BasicModForeignKey {
  /**
   * Narrows the nullable read-only return to non-null, so an implementation must always have a
   * parent table.
   */
  @Override
  default @NotNull HiveBaseModTable getTable() { return getParent(); }

  @Override
  @NotNull HiveBaseModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModForeignKey> getParentFamily();

  /**
   * Reaches the schema through getTable, so it depends on that parent being present.
   */
  @Override
  default @NotNull HiveBaseModSchema getSchema() { return getTable().getSchema(); }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setColNames(@NotNull List<String> value);

  @Override
  default void setColNames(String... colNames) {
    // Wraps the names with Arrays.asList and forwards them, so both setter forms end in the one
    // list setter.
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setRefSchemaName(@Nullable String value);

  @Override
  void setRefTableName(@Nullable String value);

  @Override
  void setRefKeyName(@Nullable String value);
}
