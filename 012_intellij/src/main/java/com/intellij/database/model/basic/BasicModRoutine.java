package com.intellij.database.model.basic;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

public interface BasicModRoutine extends BasicRoutine, BasicModSourceAware {
  @Override
  @NotNull ModPositioningNamingFamily<? extends BasicModArgument> getArguments();

  default void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {}
}
