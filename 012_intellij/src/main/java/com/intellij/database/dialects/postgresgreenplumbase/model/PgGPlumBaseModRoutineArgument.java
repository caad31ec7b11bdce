package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModRoutineArgument kinds share.
 */
public interface PgGPlumBaseModRoutineArgument extends PgGPlumBaseRoutineArgument, PgGPlumBaseModArgument {
  @Override
  default @NotNull PgGPlumBaseModRoutine getRoutine() {
    return getParent();
  }

  @Override
  @NotNull PgGPlumBaseModRoutine getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends PgGPlumBaseModRoutineArgument> getParentFamily();

  @Override
  default @NotNull PgGPlumBaseModSchema getSchema() {
    return getRoutine().getSchema();
  }

  void setPosition(short position);

  void setComment(@Nullable String comment);

  void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection);

  void setDataType(@NotNull DataType dataType);

  void setDefaultExpression(@Nullable String defaultExpression);
}
