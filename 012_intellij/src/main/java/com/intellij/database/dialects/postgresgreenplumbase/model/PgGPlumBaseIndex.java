package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * What the Index kinds share.
 */
public interface PgGPlumBaseIndex extends BasicIdentifiedElement, BasicIndex, BasicNamedElement {
  /**
   * These defaults describe an index with nothing recorded: no condition, not function based, not
   * primary, and state number 0.
   */
  default @Nullable String getCondition() {
    return null;
  }

  default boolean isFunctionBased() {
    return false;
  }

  default boolean isPrimary() {
    return false;
  }

  default long getStateNumber() {
    return 0L;
  }
}
