package com.intellij.lang.javascript.psi.ecma6;

/**
 * A method signature of an interface or object type ("m(a: T): R").
 */
public interface TypeScriptFunctionSignature extends TypeScriptTypeMember, JSFunctionSignature {
}
