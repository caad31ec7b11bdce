package com.intellij.database.dialects.postgresgreenplumbase.model;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModAggregateArgument kinds share.
 */
public interface PgGPlumBaseModAggregateArgument extends PgGPlumBaseAggregateArgument, PgGPlumBaseModArgument {
  @Override
  @NotNull PgGPlumBaseModAggregate getParent();

  /**
   * Narrows the aggregate to the modifiable kind and declares it non-null.
   */
  @Override
  default @NotNull PgGPlumBaseModAggregate getAggregate() {
    return getParent();
  }

}
