package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseAggregate;
import com.intellij.database.dialects.postgresbase.model.PgBaseObjectWithOwner;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgAggregateKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Aggregate kinds share.
 */
public interface PgGPlumBaseAggregate extends PgBaseAggregate, PgBaseObjectWithOwner {
  @Override
  @Nullable PgGPlumBaseSchema getParent();

  /**
   * An aggregate's parent is its schema, so this is null whenever getParent is.
   */
  @Override
  default @Nullable PgGPlumBaseSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull PositioningNamingFamily<? extends PgGPlumBaseAggregateArgument> getArguments();

  /**
   * These defaults describe an aggregate with nothing recorded: NORMAL kind, no direct arguments,
   * and no sort operator (null name, id 0).
   */
  default @NotNull PgAggregateKind getAggregateKind() {
    return PgAggregateKind.NORMAL;
  }

  default int getDirectArgs() {
    return 0;
  }

  default @Nullable String getSortOperator() {
    return null;
  }

  default long getSortOperatorId() {
    return 0L;
  }
}
