package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModLikeColumn;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;

/**
 * What the ModLikeColumn kinds share.
 */
public interface PgGPlumBaseModLikeColumn extends PgGPlumBaseLikeColumn, PgBaseModLikeColumn, BasicModNamedElement, BasicModTableOrViewColumn {
  /**
   * Declared here so every modifiable column kind, whether of a table or a view, can have its
   * state number set.
   */
  void setStateNumber(long stateNumber);
}
