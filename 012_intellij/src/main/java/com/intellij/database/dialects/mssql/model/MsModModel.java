package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface MsModModel extends MsModel, BasicModModel {
  /**
   * Passing MsModRoot.class makes the modifier receive the modifiable mssql root.
   */
  default void modify(@NotNull ModelModifier<? super MsModRoot> modifier) {
    modify(MsModRoot.class, modifier);
  }
}
