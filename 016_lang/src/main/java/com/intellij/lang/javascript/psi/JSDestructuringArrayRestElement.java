package com.intellij.lang.javascript.psi;

/**
 * The rest element of an array pattern ("...rest" in "[a, ...rest] = x").
 */
public interface JSDestructuringArrayRestElement extends JSDestructuringElement {
}
