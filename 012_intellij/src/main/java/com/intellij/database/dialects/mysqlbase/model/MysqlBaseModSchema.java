/*
 * Mutable schema under the model root: getRoot returns the parent, and the family getters narrow
 * to mutable tables, views, routines and events. Setters cover comment, introspection time, the
 * current and visible flags and the default collation.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModSchema extends MysqlBaseSchema, BasicModSchema, BasicModNamedElement {
  @Override
  @NotNull MysqlBaseModRoot getParent();

  @Override
  default @NotNull MysqlBaseModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModSchema> getParentFamily();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModTable> getTables();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModView> getViews();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModRoutine> getRoutines();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModEvent> getEvents();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  /**
   * The collation is stored as a name string, not as a link to a collation object under the root.
   */
  void setCollation(@Nullable String collation);
}
