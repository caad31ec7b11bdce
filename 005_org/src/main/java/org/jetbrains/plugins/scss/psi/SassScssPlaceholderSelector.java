package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.CssNamedElement;
import com.intellij.psi.css.CssSelectorSuffix;

/**
 * A placeholder selector (%name) declared in a ruleset's selector; @extend refers to it. Its name is without the percent sign.
 */
public interface SassScssPlaceholderSelector extends CssSelectorSuffix, CssNamedElement {
}
