package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Models a table under a schema with kind TABLE and narrows its rule, column, check and trigger
 * families to this package's types. Unlike the schema's sequences and views, getSchema is abstract
 * here, so every implementation must supply it. Remaining properties default to null, zero, false
 * or empty collections.
 */
public interface PgGPlumBaseTable extends PgGPlumBaseLikeStoredTable, PgBaseTable, PgGPlumBaseMixinTable {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  @Nullable
  PgGPlumBaseSchema getSchema();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseRule> getRules();

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends PgGPlumBaseTableColumn> getColumns();

  @Override
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgGPlumBaseCheck> getChecks();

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
  default boolean isTemporary() {
    return false;
  }

  @NotNull
  default List<Long> getAncestorIds() {
    // Collections.emptyList is immutable, so callers cannot add to it. An implementation that
    // tracks inheritance must override this method rather than mutate the result.
    return Collections.emptyList();
  }

  @NotNull
  default Set<Long> getSuccessorIds() {
    // Returns an immutable empty set, with the same rule as the ancestor list.
    return Collections.emptySet();
  }
}
