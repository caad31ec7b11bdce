// Stand-in for the host IDE's CSS plug-in: the description of a CSS function.
package com.intellij.psi.css.descriptor;

public interface CssFunctionDescriptor {
  String getName();
}
