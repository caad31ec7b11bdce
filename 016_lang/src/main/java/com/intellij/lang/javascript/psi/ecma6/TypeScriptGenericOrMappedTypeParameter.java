package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type parameter: of a generic declaration, or the key of a mapped type.
 */
public interface TypeScriptGenericOrMappedTypeParameter extends com.intellij.lang.javascript.psi.JSElement {
}
