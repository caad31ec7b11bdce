package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;

/**
 * What the Constraint kinds share.
 */
public interface PgBaseConstraint extends BasicConstraint, BasicIdentifiedElement, BasicNamedElement {
  /**
   * Constraint kinds that keep no state number report 0; the Mod subtype adds the setter.
   */
  default long getStateNumber() {
    return 0L;
  }
}
