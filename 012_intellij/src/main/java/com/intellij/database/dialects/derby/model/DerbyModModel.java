package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface DerbyModModel extends DerbyModel, BasicModModel {
  /**
   * Shorthand that fixes the root type to DerbyModRoot for the modifier.
   */
  default void modify(@NotNull ModelModifier<? super DerbyModRoot> modifier) {
    modify(DerbyModRoot.class, modifier);
  }
}
