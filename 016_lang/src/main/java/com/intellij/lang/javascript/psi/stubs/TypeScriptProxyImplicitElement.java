package com.intellij.lang.javascript.psi.stubs;

/**
 * Implicit element standing for TypeScript declarations elsewhere.
 */
public interface TypeScriptProxyImplicitElement extends JSImplicitElement {
  /** The declaration the proxy stands for, when there is a single one in code. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.psi.PsiElement getExplicitElement() {
    // Null by default, and whenever there is not exactly one declaration to return.
    return null;
  }

}
