package com.intellij.lang.javascript.psi.ecmal4;

/**
 * An ActionScript package ("package a.b { ... }").
 */
public interface JSPackageStatement extends com.intellij.lang.javascript.psi.JSStatement, JSQualifiedNamedElement {
}
