package com.intellij.lang.javascript.psi.ecma6;

/**
 * A conditional type "C extends T ? X : Y"; the "infer U" parts of T are type parameters for X.
 */
public interface TypeScriptConditionalType extends TypeScriptType {
}
