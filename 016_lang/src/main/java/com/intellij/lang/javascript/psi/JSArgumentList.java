package com.intellij.lang.javascript.psi;

/**
 * The parenthesized arguments of a call.
 */
public interface JSArgumentList extends JSElement {
}
