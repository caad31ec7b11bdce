package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicLeaf;

import org.jetbrains.annotations.Nullable;

/**
 * What the AggregateArgument kinds share.
 */
public interface PgGPlumBaseAggregateArgument extends PgGPlumBaseArgument, BasicLeaf {
  @Override
  @Nullable PgGPlumBaseAggregate getParent();

  default @Nullable PgGPlumBaseAggregate getAggregate() {
    return getParent();
  }

  /**
   * The major object is the owning aggregate, so it is null whenever getParent is.
   */
  @Override
  default @Nullable PgGPlumBaseAggregate getMajorObject() {
    return getAggregate();
  }
}
