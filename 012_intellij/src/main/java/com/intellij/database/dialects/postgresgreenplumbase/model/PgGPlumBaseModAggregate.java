package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModAggregate;
import com.intellij.database.dialects.postgresbase.model.PgBaseModObjectWithOwner;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgAggregateKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModAggregate kinds share.
 */
public interface PgGPlumBaseModAggregate extends PgGPlumBaseAggregate, PgBaseModAggregate, PgBaseModObjectWithOwner {
  /**
   * In the modifiable model the parent schema is declared non-null, unlike the read-only
   * getParent.
   */
  @Override
  @NotNull PgGPlumBaseModSchema getParent();

  @Override
  default @NotNull PgGPlumBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends PgGPlumBaseModAggregateArgument> getArguments();

  /**
   * These setters cover the values PgGPlumBaseAggregate defaults. The aggregate kind must not be
   * null.
   */
  void setAggregateKind(@NotNull PgAggregateKind aggregateKind);

  void setDirectArgs(int directArgs);

  void setSortOperator(@Nullable String sortOperator);

  void setSortOperatorId(long sortOperatorId);
}
