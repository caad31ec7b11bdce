package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseView;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Models a view under a schema with kind VIEW, with its schema taken from the parent. Its column,
 * rule and trigger families are narrowed to view column, rule and trigger types. Because it
 * extends the stored-table-like interface, a trigger's parent can be a view. The remaining
 * properties, including the source-text values, default to null, zero, false or empty.
 */
public interface PgGPlumBaseView extends PgGPlumBaseLikeStoredTable, PgBaseView {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Override
  @Nullable
  default PgGPlumBaseSchema getSchema() {
    // The view reports whichever schema is its parent, so a detached view has a null schema.
    return getParent();
  }

  @Override
  @Nullable
  PgGPlumBaseSchema getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseView> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends PgGPlumBaseViewColumn> getColumns();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseRule> getRules();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseTrigger> getTriggers();

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  @Nullable
  default String getOwner() {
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
    return 0L;
  }

  @Override
  default int getSourceTextLength() {
    // These three source-text defaults match those in PgGPlumBaseSourceAware: zero length, an
    // immutable empty error list and a valid state.
    return 0;
  }

  @NotNull
  @Override
  default List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  @Override
  default boolean isInvalid() {
    return false;
  }
}
