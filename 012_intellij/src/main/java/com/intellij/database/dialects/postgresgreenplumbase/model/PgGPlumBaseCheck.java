package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;

/**
 * What the Check kinds share.
 */
public interface PgGPlumBaseCheck extends BasicCheck, BasicIdentifiedElement, BasicNamedElement {
  /**
   * Defaults to 0 when no state number is recorded. PgGPlumBaseModCheck adds the setter.
   */
  default long getStateNumber() {
    return 0L;
  }
}
