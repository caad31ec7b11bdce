package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface SqliteModModel extends SqliteModel, BasicModModel {
  /**
   * Fixes the root class to SqliteModRoot, so callers pass only the modifier.
   */
  default void modify(@NotNull ModelModifier<? super SqliteModRoot> modifier) {
    modify(SqliteModRoot.class, modifier);
  }
}
