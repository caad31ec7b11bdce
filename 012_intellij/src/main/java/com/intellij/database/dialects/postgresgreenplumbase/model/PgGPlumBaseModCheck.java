package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

/**
 * What the ModCheck kinds share.
 */
public interface PgGPlumBaseModCheck extends PgGPlumBaseCheck, BasicModCheck, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * Sets the value that PgGPlumBaseCheck.getStateNumber otherwise reports as 0.
   */
  void setStateNumber(long stateNumber);
}
