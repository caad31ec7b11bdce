package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;

import org.jetbrains.annotations.Nullable;

/**
 * What the LikeSchema kinds share.
 */
public interface PgBaseLikeSchema extends BasicIdentifiedElement, BasicNamedElement, BasicSchema {
  /**
   * Defaults for schema kinds that keep none of these: not faceless, no owner, and both state
   * numbers 0.
   */
  default boolean isFaceless() {
    return false;
  }

  default long getIntrospectionStateNumber() {
    return 0L;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }
}
