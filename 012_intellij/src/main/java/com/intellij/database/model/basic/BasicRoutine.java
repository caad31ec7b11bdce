package com.intellij.database.model.basic;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

public interface BasicRoutine extends BasicMajorObject, BasicSourceAware, DasRoutine {
  @NotNull PositioningNamingFamily<? extends BasicArgument> getArguments();

  @Override
  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }
}
