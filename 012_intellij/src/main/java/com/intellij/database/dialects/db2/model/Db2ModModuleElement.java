package com.intellij.database.dialects.db2.model;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModModuleElement kinds share.
 */
public interface Db2ModModuleElement extends Db2ModuleElement, Db2ModLikeModuleElement {
  /**
   * Setters every module member shares, whatever its kind.
   */
  void setComment(@Nullable String comment);

  void setObjectId(long objectId);

  void setPublished(boolean published);
}
