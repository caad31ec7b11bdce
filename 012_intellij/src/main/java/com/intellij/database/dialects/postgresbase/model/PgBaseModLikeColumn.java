package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;

/**
 * What the ModLikeColumn kinds share.
 */
public interface PgBaseModLikeColumn extends PgBaseLikeColumn, BasicModTableOrViewColumn, BasicModNamedElement {
  /**
   * Pairs with getStateNumber, whose default ignores any value set here.
   */
  void setStateNumber(long stateNumber);
}
