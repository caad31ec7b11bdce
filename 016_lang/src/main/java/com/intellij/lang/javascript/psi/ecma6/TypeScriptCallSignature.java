package com.intellij.lang.javascript.psi.ecma6;

/**
 * A call signature of an object type ("(a: T): R" or "new (a: T): R").
 */
public interface TypeScriptCallSignature extends TypeScriptTypeMember, JSFunctionSignature {
  /** Whether it is a construct signature "new (...): R". */
  boolean hasNew();

  /** The function type the signature declares. */
  @org.jetbrains.annotations.NotNull
  com.intellij.lang.javascript.psi.JSFunctionType getFunctionType();
}
