package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface CassModModel extends CassModel, BasicModModel {
  default void modify(@NotNull ModelModifier<? super CassModRoot> modifier) {
    // Runs the modifier against the model's root as CassModRoot.
    modify(CassModRoot.class, modifier);
  }
}
