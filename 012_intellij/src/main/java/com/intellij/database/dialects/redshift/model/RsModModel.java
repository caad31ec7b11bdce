package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModModel;
import com.intellij.database.model.ModelModifier;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModModel kinds share.
 */
public interface RsModModel extends RsModel, PgBaseModModel {
  /**
   * Fixes the root type to RsModRoot, so callers pass only the modifier.
   */
  default void modify(@NotNull ModelModifier<? super RsModRoot> modifier) {
    modify(RsModRoot.class, modifier);
  }
}
