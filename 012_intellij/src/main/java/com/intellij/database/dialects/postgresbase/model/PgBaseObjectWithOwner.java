package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * What the ObjectWithOwner kinds share.
 */
public interface PgBaseObjectWithOwner extends BasicIdentifiedElement, BasicNamedElement {
  /**
   * Defaults for kinds that keep neither value: not faceless and no owner.
   */
  default boolean isFaceless() {
    return false;
  }

  default @Nullable String getOwner() {
    return null;
  }
}
