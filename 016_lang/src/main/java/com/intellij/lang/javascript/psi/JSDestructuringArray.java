package com.intellij.lang.javascript.psi;

/**
 * An array pattern "[a, , b]".
 */
public interface JSDestructuringArray extends JSDestructuringContainer {
}
