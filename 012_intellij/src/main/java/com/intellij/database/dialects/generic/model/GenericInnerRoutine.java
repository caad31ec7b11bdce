package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the InnerRoutine kinds share.
 */
public interface GenericInnerRoutine extends BasicNamedElement {
  @NotNull PositioningNamingFamily<? extends GenericArgument> getArguments();

  /**
   * Defaults report no comment, routine kind NONE and a source text length of 0.
   */
  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  default int getSourceTextLength() {
    return 0;
  }
}
