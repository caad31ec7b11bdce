package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.families.ModNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModRoot kinds share.
 */
public interface HiveBaseModRoot extends HiveBaseRoot, BasicModRoot {
  /**
   * Narrows the schema family to the Mod kind, so schemas come back as HiveBaseModSchema without a
   * cast.
   */
  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModSchema> getSchemas();
}
