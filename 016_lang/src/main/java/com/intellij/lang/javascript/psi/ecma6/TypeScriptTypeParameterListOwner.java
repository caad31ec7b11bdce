package com.intellij.lang.javascript.psi.ecma6;

/**
 * A declaration that may have type parameters ("<T>").
 */
public interface TypeScriptTypeParameterListOwner extends com.intellij.lang.javascript.psi.JSElement {
}
