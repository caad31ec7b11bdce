/*
 * Models a Postgres-family view held by a schema, combining stored-table behaviour with source
 * text. getSchema delegates to getParent, and getColumns must be supplied as a family of view
 * columns, which point back to the view through their own parent. The remaining properties default
 * to null, false or 0, and the error list defaults to empty. A view therefore reports no errors
 * and is never invalid unless an implementation overrides this.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicView;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseView extends PgBaseLikeStoredTable, BasicView, PgBaseSourceAware {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Override
  default @Nullable PgBaseSchema getSchema() {
    return getParent();
  }

  @Override
  @Nullable
  PgBaseSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends PgBaseView> getParentFamily() {
    return null;
  }

  /**
   * Narrowed to view columns so callers get PgBaseViewColumn elements without casting.
   */
  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends PgBaseViewColumn> getColumns();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @Nullable String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  default boolean isSystem() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Override
  default @NotNull List<SourceError> getErrors() {
    // Returns the shared immutable empty list, so callers must not add errors to it.
    return Collections.emptyList();
  }

  @Override
  default boolean isInvalid() {
    return false;
  }
}
