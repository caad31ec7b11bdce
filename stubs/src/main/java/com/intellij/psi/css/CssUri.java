// Stand-in for the host IDE's CSS plug-in: a url(...) term.
package com.intellij.psi.css;

public interface CssUri extends CssElement {
}
