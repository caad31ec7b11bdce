package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type query ("typeof x").
 */
public interface TypeScriptTypeofType extends TypeScriptType {
}
