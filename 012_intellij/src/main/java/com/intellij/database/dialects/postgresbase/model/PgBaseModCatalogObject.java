package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

/**
 * What the ModCatalogObject kinds share.
 */
public interface PgBaseModCatalogObject extends PgBaseCatalogObject, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * An implementation that takes this setter must also override getStateNumber, whose default
   * always reads 0.
   */
  void setStateNumber(long stateNumber);
}
