package com.intellij.lang.javascript.psi;

/**
 * An object pattern "{a, b: c}".
 */
public interface JSDestructuringObject extends JSDestructuringContainer {
}
