package com.intellij.lang.javascript.psi;

/**
 * A place where a functions run ends (a return or a throw).
 */
public interface JSFunctionExitPoint extends JSElement {
}
