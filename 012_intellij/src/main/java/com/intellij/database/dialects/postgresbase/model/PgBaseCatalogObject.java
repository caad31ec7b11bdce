package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;

/**
 * What the CatalogObject kinds share.
 */
public interface PgBaseCatalogObject extends BasicIdentifiedElement, BasicNamedElement {
  /**
   * Kinds that keep no state number report 0 by default.
   */
  default long getStateNumber() {
    return 0L;
  }
}
