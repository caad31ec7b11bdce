package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Routine kinds share.
 */
public interface OraRoutine extends BasicRoutine, BasicNamedElement {
  @NotNull PositioningNamingFamily<? extends OraArgument> getArguments();

  /**
   * OraSingleRoutine redeclares these defaults with the same values; changing one here does not
   * change it there.
   */
  default @Nullable String getComment() {
    return null;
  }

  default boolean isDeterministic() {
    return false;
  }

  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }
}
