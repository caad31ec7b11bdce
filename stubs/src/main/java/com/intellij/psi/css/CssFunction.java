// Stand-in for the host IDE's CSS plug-in: a function call in a value: its name and argument list.
package com.intellij.psi.css;

public interface CssFunction extends CssElement {
  String getName();
}
