/*
 * Declares the writable side of a view element. Parent, family and column collection are narrowed
 * to writable types, and setters cover comment, system flag, source-text length and definer.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModView extends MysqlBaseView, MysqlBaseModLikeTable, BasicModView, MysqlBaseModSourceAware {
  @Override
  @NotNull MysqlBaseModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends @NotNull MysqlBaseModView> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends @NotNull MysqlBaseModViewColumn> getColumns();

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    // A view's schema is its parent, with no separate stored reference.
    return getParent();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean isSystem);

  @Override
  void setSourceTextLength(int sourceTextLength);

  void setDefiner(@Nullable String definer);
}
