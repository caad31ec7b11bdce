package com.intellij.database.model.basic;

import com.intellij.database.model.families.ModNamingFamily;

import org.jetbrains.annotations.NotNull;

public interface BasicModSingleDatabaseRoot extends BasicSingleDatabaseRoot, BasicModRoot {
  /**
   * Narrows the schemas to a changeable family, so they can be edited without a cast.
   */
  @Override
  @NotNull ModNamingFamily<? extends BasicModSchema> getSchemas();
}
