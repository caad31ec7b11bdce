/*
 * Treats a sequence with a nonzero owner table id as a surrogate element, and otherwise uses the
 * inherited rule; the cast requires a VertSequence implementer.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSequence;

public interface VertMixinSequence extends BasicSequence, BasicNamedElement {
  @Override
  default boolean isElementSurrogate() {
    return ((VertSequence)this).getOwnerTableId() != 0 || BasicNamedElement.super.isElementSurrogate();
  }
}
