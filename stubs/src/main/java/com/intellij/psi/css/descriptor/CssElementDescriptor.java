// Stand-in for the host IDE's CSS plug-in: a described element of the CSS scheme (a property, a function ...): its id.
package com.intellij.psi.css.descriptor;

public interface CssElementDescriptor {
  String getId();
}
