package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface AseModModel extends AseModel, BasicModModel {
  /**
   * Runs the modifier against the root typed as AseModRoot.
   */
  default void modify(@NotNull ModelModifier<? super AseModRoot> modifier) {
    modify(AseModRoot.class, modifier);
  }
}
