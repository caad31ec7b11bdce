package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModIndex kinds share.
 */
public interface PgGPlumBaseModIndex extends PgGPlumBaseIndex, BasicModIdentifiedElement, BasicModIndex, BasicModNamedElement {
  /**
   * These setters cover the values PgGPlumBaseIndex defaults. Only the condition may be null.
   */
  void setCondition(@Nullable String condition);

  void setFunctionBased(boolean functionBased);

  void setPrimary(boolean primary);

  void setStateNumber(long stateNumber);
}
