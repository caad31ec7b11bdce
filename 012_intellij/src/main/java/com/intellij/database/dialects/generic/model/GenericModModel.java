package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface GenericModModel extends GenericModel, BasicModModel {
  /**
   * Shorthand that fixes the root class to GenericModRoot, so the modifier receives a modifiable
   * generic root.
   */
  default void modify(@NotNull ModelModifier<? super GenericModRoot> modifier) {
    modify(GenericModRoot.class, modifier);
  }
}
