package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type that exists only at compile time (a type written in a type position).
 */
public interface TypeScriptCompileTimeType extends TypeScriptType {
}
