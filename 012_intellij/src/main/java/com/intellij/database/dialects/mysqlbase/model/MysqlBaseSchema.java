/*
 * Describes a schema that sits under the root and holds tables, views, routines and events.
 * Comment, introspection timestamp and collation default to null, and the current and visible
 * flags default to false.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.NamingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseSchema extends BasicSchema, BasicNamedElement, MysqlBaseMixinSchema {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  default @Nullable MysqlBaseRoot getRoot() {
    // getRoot is an alias for getParent, so it is null whenever the schema has no parent.
    return getParent();
  }

  @Override
  @Nullable MysqlBaseRoot getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends @NotNull MysqlBaseSchema> getParentFamily() {
    return null;
  }

  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseTable> getTables();

  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseView> getViews();

  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseRoutine> getRoutines();

  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseEvent> getEvents();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  @Override
  default boolean isCurrent() {
    // Both flags default to false, so a schema counts as neither current nor visible until an
    // implementation says otherwise.
    return false;
  }

  @Override
  default boolean isVisible() {
    return false;
  }

  default @Nullable String getCollation() {
    return null;
  }
}
