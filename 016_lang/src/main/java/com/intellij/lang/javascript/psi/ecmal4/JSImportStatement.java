package com.intellij.lang.javascript.psi.ecmal4;

/**
 * An ActionScript import ("import a.b.C").
 */
public interface JSImportStatement extends com.intellij.lang.javascript.psi.JSStatement {
}
