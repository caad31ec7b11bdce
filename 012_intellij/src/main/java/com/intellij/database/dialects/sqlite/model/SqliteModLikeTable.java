package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModNamingFamily;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeTable kinds share.
 */
public interface SqliteModLikeTable extends SqliteLikeTable, BasicModTableOrView, BasicModMajorObject, BasicModNamedElement {
  void setComment(@Nullable String comment);

  /**
   * False is the default, and table and view exporters omit it.
   */
  void setSystem(boolean system);

  /**
   * Narrowed to SqliteModTrigger so a table's triggers can be edited through it.
   */
  ModNamingFamily<? extends SqliteModTrigger> getTriggers();
}
