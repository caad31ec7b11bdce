package com.intellij.database.model.basic;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicModRoutine extends BasicRoutine, BasicModSourceAware {
  @Override
  @NotNull ModPositioningNamingFamily<? extends BasicModArgument> getArguments();

  default void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {}

  @Override
  default @Nullable BasicModArgument getReturnArgument() {
    return (BasicModArgument)BasicRoutine.super.getReturnArgument();
  }

  /**
   * The argument that stands for a function's result (at position 0), made when missing.
   */
  default @NotNull BasicModArgument createOrGetReturnArgument() {
    // Position 0 holds the result. The direction is set on every call, also on an argument already
    // there.
    BasicModArgument argument = getArguments().createOrGetAt((short)0);
    argument.setArgumentDirection(DasArgument.Direction.RETURN);
    return argument;
  }
}
