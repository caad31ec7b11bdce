package com.intellij.lang.javascript.psi.ecma6;

/**
 * A string literal type ("\"a\"").
 */
public interface TypeScriptStringLiteralType extends TypeScriptLiteralType {
}
