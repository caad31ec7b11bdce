package com.intellij.lang.javascript.psi;

/**
 * Converts the types of a type hierarchy while it is copied.
 */
public interface JSRecursiveTypeTransformer {
}
