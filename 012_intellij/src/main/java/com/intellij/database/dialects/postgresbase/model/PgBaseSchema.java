/*
 * Defines a schema node in the Postgres-family model. Its parent is a database, which getDatabase
 * returns. It exposes one named family for each kind of child it holds: defined types, regular
 * tables, views, routines, aggregates and operators. Those six families have no default and must
 * come from the implementation, while the descriptive properties default to null, 0 or false.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseSchema extends PgBaseLikeSchema {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  @Override
  default @Nullable PgBaseDatabase getDatabase() {
    return getParent();
  }

  @Override
  @Nullable
  PgBaseDatabase getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends PgBaseSchema> getParentFamily() {
    return null;
  }

  @NotNull NamingIdentifyingFamily<@NotNull ? extends PgBaseDefType> getDefTypes();

  @NotNull NamingIdentifyingFamily<@NotNull ? extends PgBaseRegularTable> getTables();

  @NotNull NamingIdentifyingFamily<@NotNull ? extends PgBaseView> getViews();

  @NotNull NamingIdentifyingFamily<@NotNull ? extends PgBaseRoutine> getRoutines();

  @NotNull NamingIdentifyingFamily<@NotNull ? extends PgBaseAggregate> getAggregates();

  @NotNull NamingIdentifyingFamily<@NotNull ? extends PgBaseOperator> getOperators();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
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
  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  @Override
  default long getIntrospectionStateNumber() {
    return 0;
  }

  /**
   * isCurrent and isVisible both default to false, so an implementation that does not override
   * them reports the schema as neither current nor visible.
   */
  @Override
  default boolean isCurrent() {
    return false;
  }

  @Override
  default boolean isVisible() {
    return false;
  }
}
