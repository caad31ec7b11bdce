package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.OraTablespaceContentCategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ServerElement kinds share.
 */
public interface OraServerElement extends BasicNamedElement {
  /**
   * Implementations inherit 0, null and false as defaults for every property below.
   */
  @NotNull NamingFamily<? extends OraDataFile> getDataFiles();

  default int getBlockSize() {
    return 0;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable OraTablespaceContentCategory getContentCategory() {
    return null;
  }

  default int getInitialExtent() {
    return 0;
  }

  default int getNextExtent() {
    return 0;
  }

  default boolean isNologging() {
    return false;
  }
}
