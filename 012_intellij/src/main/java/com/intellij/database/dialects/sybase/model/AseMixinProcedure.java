package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the MixinProcedure kinds share.
 */
public interface AseMixinProcedure extends BasicElement, BasicNamedElement {
  /**
   * Arguments, position and source length are abstract here, so every implementation has to supply
   * them.
   */
  @NotNull PositioningNamingFamily<? extends AseArgument> getArguments();

  short getPosition();

  int getSourceTextLength();
}
