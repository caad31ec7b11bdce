package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface Db2ModModel extends Db2Model, BasicModModel {
  /**
   * Fixes the root type, so the modifier always receives a Db2ModRoot.
   */
  default void modify(@NotNull ModelModifier<? super Db2ModRoot> modifier) {
    modify(Db2ModRoot.class, modifier);
  }
}
