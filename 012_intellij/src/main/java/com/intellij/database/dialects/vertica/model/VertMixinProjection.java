/*
 * Treats a projection as a surrogate element when it is a super projection, and otherwise uses the
 * inherited rule; the cast requires a VertProjection implementer.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicNamedElement;

public interface VertMixinProjection extends BasicNamedElement {
  @Override
  default boolean isElementSurrogate() {
    return ((VertProjection)this).isSuperProjection() || BasicNamedElement.super.isElementSurrogate();
  }
}
