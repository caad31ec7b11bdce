package com.intellij.database.model.basic;

import com.intellij.database.model.families.ModNamingFamily;

import org.jetbrains.annotations.NotNull;

public interface BasicModMultiDatabaseRoot extends BasicMultiDatabaseRoot, BasicModRoot {
  /**
   * Narrows the databases to a changeable family, so they can be edited without a cast.
   */
  @Override
  @NotNull ModNamingFamily<? extends BasicModDatabase> getDatabases();
}
