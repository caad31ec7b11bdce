package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.CssNamedElement;

/**
 * A mixin declaration (@mixin name(params) in SCSS, =name(params) in Sass).
 */
public interface SassScssMixinDeclaration extends CssNamedElement {
}
