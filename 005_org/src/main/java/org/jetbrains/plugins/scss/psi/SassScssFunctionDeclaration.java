package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.CssNamedElement;

/**
 * A function declaration: @function name(params) with its body.
 */
public interface SassScssFunctionDeclaration extends CssNamedElement {
}
