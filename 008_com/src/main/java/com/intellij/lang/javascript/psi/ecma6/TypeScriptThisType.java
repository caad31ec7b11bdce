package com.intellij.lang.javascript.psi.ecma6;

/**
 * The type "this" (the type of the object a member is called on).
 */
public interface TypeScriptThisType extends TypeScriptType {
}
