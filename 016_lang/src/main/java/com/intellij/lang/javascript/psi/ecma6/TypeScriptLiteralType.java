package com.intellij.lang.javascript.psi.ecma6;

/**
 * A literal type ("1", "\"a\"", "true").
 */
public interface TypeScriptLiteralType extends TypeScriptType {
}
