package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Aggregate kinds share.
 */
public interface PgBaseAggregate extends BasicRoutine, PgBaseCatalogObject {
  @Override
  @Nullable PgBaseSchema getParent();

  /**
   * The schema is the parent itself, so an aggregate with no parent has no schema.
   */
  @Override
  default @Nullable PgBaseSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull PositioningNamingFamily<? extends PgBaseArgument> getArguments();

  /**
   * These defaults serve kinds that keep none of these values: null names, ids of 0, the shared
   * no-data-type value and no initial value.
   */
  default @Nullable String getTransition() {
    return null;
  }

  default long getTransitionId() {
    return 0L;
  }

  default @Nullable String getFinal() {
    return null;
  }

  default long getFinalId() {
    return 0L;
  }

  default @NotNull DataType getTransitionDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable String getInitialValue() {
    return null;
  }
}
