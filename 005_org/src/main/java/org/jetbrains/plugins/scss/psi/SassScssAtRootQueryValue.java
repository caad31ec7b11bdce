package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.CssElement;

/**
 * The rule names of an @at-root query after with: or without: (all, rule, media ...).
 */
public interface SassScssAtRootQueryValue extends CssElement {
}
