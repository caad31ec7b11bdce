package com.intellij.lang.javascript.psi.ecma6;

/**
 * A call signature of an object type ("(a: T): R" or "new (a: T): R").
 */
public interface TypeScriptCallSignature extends TypeScriptTypeMember, JSFunctionSignature {
}
