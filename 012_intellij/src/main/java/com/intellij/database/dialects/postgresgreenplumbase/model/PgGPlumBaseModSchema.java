package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModSchema;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModSchema kinds share.
 */
public interface PgGPlumBaseModSchema extends PgGPlumBaseSchema, PgBaseModSchema {
  /**
   * A schema's parent is always its database, so getDatabase just returns getParent.
   */
  @Override
  default @NotNull PgGPlumBaseModDatabase getDatabase() {
    return getParent();
  }

  @Override
  @NotNull PgGPlumBaseModDatabase getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModSchema> getParentFamily();

  /**
   * Every child family is narrowed to its modifiable kind, so sequences, types, tables, views,
   * routines, aggregates and operators can be edited without casts.
   */
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModSequence> getSequences();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModDefType> getDefTypes();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModLocalTable> getTables();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModView> getViews();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModRoutine> getRoutines();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModAggregate> getAggregates();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModOperator> getOperators();

  void setComment(@Nullable String comment);

  void setStateNumber(long stateNumber);

  void setOwner(@Nullable String owner);

  void setFaceless(boolean faceless);

  /**
   * The introspection timestamp may be null, while the introspection state number is a plain long
   * that is always set.
   */
  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  void setIntrospectionStateNumber(long introspectionStateNumber);

  void setCurrent(boolean current);

  void setVisible(boolean visible);
}
