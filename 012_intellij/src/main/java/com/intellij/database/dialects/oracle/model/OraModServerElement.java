package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.OraTablespaceContentCategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModServerElement kinds share.
 */
public interface OraModServerElement extends OraServerElement, BasicModNamedElement {
  /**
   * Data files form a naming family under this element.
   */
  @Override
  @NotNull ModNamingFamily<? extends OraModDataFile> getDataFiles();

  void setBlockSize(int blockSize);

  void setComment(@Nullable String comment);

  /**
   * Content category may be null when it is unknown.
   */
  void setContentCategory(@Nullable OraTablespaceContentCategory contentCategory);

  void setInitialExtent(int initialExtent);

  void setNextExtent(int nextExtent);

  void setNologging(boolean nologging);
}
