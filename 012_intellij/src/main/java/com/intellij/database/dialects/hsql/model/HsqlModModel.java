package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface HsqlModModel extends HsqlModel, BasicModModel {
  /**
   * Passes HsqlModRoot.class, so the modifier always receives the HSQL root type.
   */
  default void modify(@NotNull ModelModifier<? super HsqlModRoot> modifier) {
    modify(HsqlModRoot.class, modifier);
  }
}
