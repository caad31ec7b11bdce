// Stand-in for the host IDE's CSS plug-in: a statement that ends with a semicolon (a declaration, an import, ...).
package com.intellij.psi.css;

public interface CssOneLineStatement extends CssElement {
}
