package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface CHouseModModel extends CHouseModel, BasicModModel {
  /**
   * Narrows the generic modify to this dialect's root, so the modifier receives a CHouseModRoot.
   */
  default void modify(@NotNull ModelModifier<? super CHouseModRoot> modifier) {
    modify(CHouseModRoot.class, modifier);
  }
}
