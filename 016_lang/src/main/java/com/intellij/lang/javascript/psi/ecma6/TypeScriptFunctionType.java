package com.intellij.lang.javascript.psi.ecma6;

/**
 * A function type ("(a: T) => R", "new () => R").
 */
public interface TypeScriptFunctionType extends TypeScriptType {
}
