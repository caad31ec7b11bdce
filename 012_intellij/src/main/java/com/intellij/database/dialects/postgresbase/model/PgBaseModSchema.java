/*
 * Describes a writable schema under a database, along with the families of child objects it holds:
 * def types, tables, views, routines, aggregates and operators. Each family accessor is narrowed
 * so that children come back as writable types. Setters cover the comment, owner, faceless,
 * current and visible flags, the introspection timestamp and the introspection state number. The
 * database is read from the parent.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModSchema extends PgBaseSchema, PgBaseModLikeSchema {
  @NotNull @Override PgBaseModDatabase getParent();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModSchema> getParentFamily();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModDefType> getDefTypes();
  /**
   * Tables are narrowed to regular tables, the same type that keys and foreign keys in this
   * package name as their parent.
   */
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModRegularTable> getTables();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModView> getViews();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModRoutine> getRoutines();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModAggregate> getAggregates();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModOperator> getOperators();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  /**
   * The timestamp is a nullable java.util.Date, set separately from the long introspection state
   * number.
   */
  @Override
  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  @Override
  void setIntrospectionStateNumber(long introspectionStateNumber);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  @NotNull
  @Override
  default PgBaseModDatabase getDatabase() {
    return getParent();
  }
}
