package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type written as a name, possibly with type arguments ("a.B<T>").
 */
public interface TypeScriptSingleType extends TypeScriptType {
}
