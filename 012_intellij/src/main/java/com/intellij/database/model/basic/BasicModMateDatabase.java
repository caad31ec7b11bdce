package com.intellij.database.model.basic;

import com.intellij.database.model.families.ModNamingFamily;

import org.jetbrains.annotations.NotNull;

public interface BasicModMateDatabase extends BasicMateDatabase, BasicModDatabase {
  /**
   * Narrows the schemas to a changeable family, so they can be edited without a cast.
   */
  @Override
  @NotNull ModNamingFamily<? extends BasicModSchema> getSchemas();
}
