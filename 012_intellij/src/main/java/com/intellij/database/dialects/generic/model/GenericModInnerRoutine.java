package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModInnerRoutine kinds share.
 */
public interface GenericModInnerRoutine extends GenericInnerRoutine, BasicModNamedElement {
  /**
   * Narrows the argument family to its Mod form, so code editing the routine gets modifiable
   * arguments without a cast.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends GenericModArgument> getArguments();

  void setComment(@Nullable String comment);

  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  void setSourceTextLength(int sourceTextLength);
}
