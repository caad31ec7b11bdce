/*
 * Models a foreign key as a constraint leaf under a table. The table comes from the
 * implementer-supplied getParent, and getTable, getMajorObject and getSchema all derive from it.
 * On the default the referenced side is empty: null schema, table and key names, and an empty
 * referenced column list. Both the update rule and the delete rule default to no_action.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.CascadeRule;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseForeignKey extends MysqlBaseConstraint, BasicForeignKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  default @Nullable MysqlBaseTable getTable() {
    return getParent();
  }

  @Override
  @Nullable MysqlBaseTable getParent();

  @Override
  default @Nullable MysqlBaseTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlBaseForeignKey> getParentFamily() {
    return null;
  }

  /**
   * Goes through the table rather than straight to a schema, so a key with no table yields null.
   */
  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    final var table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default boolean isDeferrable() {
    return false;
  }

  @Override
  default boolean isInitiallyDeferred() {
    return false;
  }

  /**
   * Referenced objects are named by plain strings, not linked model objects, so finding the
   * referenced table is up to the caller.
   */
  @Override
  default @Nullable String getRefSchemaName() {
    return null;
  }

  @Override
  default @Nullable String getRefTableName() {
    return null;
  }

  @Override
  default @Nullable String getRefKeyName() {
    return null;
  }

  @Override
  default @NotNull List<String> getRefColNames() {
    return Collections.emptyList();
  }

  /**
   * Both rules default to no_action rather than null, so callers need no null check for either
   * one.
   */
  @Override
  default @NotNull CascadeRule getOnUpdate() {
    return CascadeRule.no_action;
  }

  @Override
  default @NotNull CascadeRule getOnDelete() {
    return CascadeRule.no_action;
  }
}
