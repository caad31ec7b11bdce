// Stand-in for the host's CSS support: a class selector (".name") of a style sheet.
package com.intellij.psi.css;

public interface CssClass extends CssNamedElement {
}
