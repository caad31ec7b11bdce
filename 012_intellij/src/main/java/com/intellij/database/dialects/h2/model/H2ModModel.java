package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface H2ModModel extends H2Model, BasicModModel {
  /**
   * Passes H2ModRoot.class so the modifier receives the root already typed as H2ModRoot.
   */
  default void modify(@NotNull ModelModifier<? super H2ModRoot> modifier) {
    modify(H2ModRoot.class, modifier);
  }
}
