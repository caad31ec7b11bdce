package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface ExaModModel extends ExaModel, BasicModModel {
  /**
   * This fixes the root type to ExaModRoot, so modifiers receive the Exasol root directly.
   */
  default void modify(@NotNull ModelModifier<? super ExaModRoot> modifier) {
    modify(ExaModRoot.class, modifier);
  }
}
