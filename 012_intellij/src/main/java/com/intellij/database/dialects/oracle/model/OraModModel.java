package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface OraModModel extends OraModel, BasicModModel {
  /**
   * Passes OraModRoot.class so the modifier is handed the root typed as an OraModRoot.
   */
  default void modify(@NotNull ModelModifier<? super OraModRoot> modifier) {
    modify(OraModRoot.class, modifier);
  }
}
