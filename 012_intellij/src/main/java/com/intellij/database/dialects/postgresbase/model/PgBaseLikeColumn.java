package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

/**
 * What the LikeColumn kinds share.
 */
public interface PgBaseLikeColumn extends BasicTableOrViewColumn, BasicNamedElement {
  /**
   * Column kinds that keep no state number report 0.
   */
  default long getStateNumber() {
    return 0L;
  }
}
