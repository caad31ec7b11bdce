package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModConstraint;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;

/**
 * What the ModConstraint kinds share.
 */
public interface PgBaseModConstraint extends PgBaseConstraint, BasicModConstraint, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * Implementations override getStateNumber as well; otherwise the stored value reads back as 0.
   */
  void setStateNumber(long stateNumber);
}
