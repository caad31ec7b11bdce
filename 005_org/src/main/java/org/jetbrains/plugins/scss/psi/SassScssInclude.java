package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.css.CssElement;

/**
 * An include of a mixin (@include name(args) or +name in Sass), named by the mixin.
 */
public interface SassScssInclude extends CssElement, PsiNamedElement {
}
