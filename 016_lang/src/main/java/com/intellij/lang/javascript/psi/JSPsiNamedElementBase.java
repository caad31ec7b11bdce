package com.intellij.lang.javascript.psi;

/**
 * A named element of the JavaScript tree.
 */
public interface JSPsiNamedElementBase extends JSPsiElementBase, JSNamedElement {
}
