package com.intellij.lang.javascript.psi.stubs;

/**
 * Implicit element standing for TypeScript declarations elsewhere.
 */
public interface TypeScriptProxyImplicitElement extends JSImplicitElement {
}
