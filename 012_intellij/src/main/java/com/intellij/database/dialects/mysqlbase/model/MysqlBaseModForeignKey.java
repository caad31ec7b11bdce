/*
 * Mutable foreign key owned by a table: getTable returns the parent, and getSchema reaches the
 * schema through that table. Besides the shared constraint setters, it records the referenced
 * schema, table, key and columns and the update and delete cascade rules.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.CascadeRule;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModForeignKey extends MysqlBaseForeignKey, MysqlBaseModConstraint, BasicModForeignKey {
  @Override
  default @NotNull MysqlBaseModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull MysqlBaseModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModForeignKey> getParentFamily();

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * The reference target is given as nullable names, not as model objects.
   */
  @Override
  void setRefSchemaName(@Nullable String refSchemaName);

  @Override
  void setRefTableName(@Nullable String refTableName);

  @Override
  void setRefKeyName(@Nullable String refKeyName);

  @Override
  void setRefColNames(@NotNull List<String> refColNames);

  /**
   * Unlike setColNames, this varargs form overrides nothing; it wraps the names with Arrays.asList
   * and forwards them to the list setter.
   */
  default void setRefColNames(String... refColNames) {
    setRefColNames(Arrays.asList(refColNames));
  }

  /**
   * Cascade rules are non-null, so every rule must be passed as a CascadeRule value.
   */
  @Override
  void setOnUpdate(@NotNull CascadeRule onUpdate);

  @Override
  void setOnDelete(@NotNull CascadeRule onDelete);
}
