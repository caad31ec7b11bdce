/*
 * Describes a writable foreign key on a regular table. The local side is given by column names;
 * the referenced side is given by table id, column positions, and schema, table, key and column
 * names. Each list setter has a varargs overload that wraps its arguments with Arrays.asList and
 * forwards to the list form. The schema is found through the owning table.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModForeignKey extends PgBaseForeignKey, PgBaseModConstraint, BasicModForeignKey {
  @NotNull @Override PgBaseModRegularTable getParent();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModForeignKey> getParentFamily();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setColNames(@NotNull List<String> colNames);
  /**
   * For example, setColNames("a", "b") forwards the two-element list [a, b], and a call with no
   * arguments forwards an empty list.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  void setRefTableId(long refTableId);

  /**
   * Positions are boxed Short values, so the overload takes Short..., and a primitive short[]
   * cannot be passed to it directly.
   */
  void setRefColPositions(@NotNull List<Short> refColPositions);
  default void setRefColPositions(Short... refColPositions) {
    setRefColPositions(Arrays.asList(refColPositions));
  }

  @Override
  void setRefSchemaName(@Nullable String refSchemaName);

  @Override
  void setRefTableName(@Nullable String refTableName);

  @Override
  void setRefKeyName(@Nullable String refKeyName);

  @Override
  void setRefColNames(@NotNull List<String> refColNames);
  default void setRefColNames(String... refColNames) {
    setRefColNames(Arrays.asList(refColNames));
  }

  @NotNull
  @Override
  default PgBaseModRegularTable getRegularTable() {
    return getParent();
  }

  /**
   * Goes from the foreign key to its parent table, then to that table's schema. This is the owning
   * table's schema, not the value given to setRefSchemaName.
   */
  @NotNull
  @Override
  default PgBaseModSchema getSchema() {
    return getRegularTable().getSchema();
  }
}
