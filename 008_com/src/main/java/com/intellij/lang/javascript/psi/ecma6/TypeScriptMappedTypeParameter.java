package com.intellij.lang.javascript.psi.ecma6;

/**
 * The key parameter of a mapped type ("K" of "{[K in keyof T]: T[K]}").
 */
public interface TypeScriptMappedTypeParameter extends TypeScriptGenericOrMappedTypeParameter {
}
