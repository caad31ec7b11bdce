/*
 * Describes a view that belongs to a schema and owns positioned columns. Comment, system flag,
 * source length and definer default to null, false or zero.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicView;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseView extends MysqlBaseLikeTable, BasicView, MysqlBaseSourceAware {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Override
  @Nullable MysqlBaseSchema getParent();

  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    // The view's schema is its parent, so a view without a parent has no schema either.
    return getParent();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends @NotNull MysqlBaseView> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends @NotNull MysqlBaseViewColumn> getColumns();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isSystem() {
    return false;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable String getDefiner() {
    return null;
  }
}
