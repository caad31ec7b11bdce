/*
 * Supplies defaults shared by module members: no comment and not published.
 */
package com.intellij.database.dialects.db2.model;

import org.jetbrains.annotations.Nullable;

public interface Db2ModuleElement extends Db2LikeModuleElement {
  @Override
  default @Nullable String getComment() {
    return null;
  }

  default boolean isPublished() {
    return false;
  }
}
