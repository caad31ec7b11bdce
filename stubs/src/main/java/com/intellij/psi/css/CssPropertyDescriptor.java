// Stand-in for the host IDE's CSS plug-in: the description of a CSS property: its name and the grammar of its value.
package com.intellij.psi.css;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;

public interface CssPropertyDescriptor {
  String getPropertyName();

  CssValueDescriptor getValueDescriptor();
}
