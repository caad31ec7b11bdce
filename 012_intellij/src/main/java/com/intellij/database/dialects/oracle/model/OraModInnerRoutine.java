package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModInnerRoutine kinds share.
 */
public interface OraModInnerRoutine extends OraInnerRoutine, OraModRoutine, BasicModNamedElement {
  /**
   * Arguments form a positioned family, so their order is part of the routine's signature.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends OraModArgument> getArguments();

  void setComment(@Nullable String comment);

  void setDeterministic(boolean deterministic);

  /**
   * Routine kind must not be null.
   */
  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);
}
