package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the Routine kinds share.
 */
public interface AseRoutine extends BasicRoutine, BasicNamedElement {
  /**
   * Every routine kind exposes its arguments as a family ordered by position.
   */
  @NotNull PositioningNamingFamily<? extends AseArgument> getArguments();
}
