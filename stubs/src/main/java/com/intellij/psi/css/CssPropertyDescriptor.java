// Stand-in for the host IDE's CSS plug-in: the description of a CSS property: its name and the grammar of its value.
package com.intellij.psi.css;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;

public interface CssPropertyDescriptor extends com.intellij.psi.css.descriptor.CssElementDescriptor {
  String getPropertyName();

  CssValueDescriptor getValueDescriptor();

  /** A property is known by its name. */
  @Override
  default String getId() { return getPropertyName(); }
}
