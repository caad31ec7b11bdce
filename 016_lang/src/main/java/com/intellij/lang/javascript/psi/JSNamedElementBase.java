package com.intellij.lang.javascript.psi;

/**
 * A named element that is not a stub-based declaration.
 */
public interface JSNamedElementBase extends JSPsiNamedElementBase {
}
