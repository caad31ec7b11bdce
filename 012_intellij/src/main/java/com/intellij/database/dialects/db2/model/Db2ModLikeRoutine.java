/*
 * Mutable DB2 routine-like element that adds setters for comment, source text length, routine
 * kind, nullable specific name and the auto-created flag on top of the source-aware and
 * module-element contracts; its arguments form a positioned, named family.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModLikeRoutine extends Db2LikeRoutine, BasicModRoutine, Db2ModSourceAware, Db2ModLikeModuleElement {


  @NotNull
  @Override
  ModPositioningNamingFamily<? extends Db2ModArgument> getArguments();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  void setSpecificName(@Nullable String specificName);

  void setAutoCreated(boolean autoCreated);
}
