package com.intellij.lang.javascript.psi;

/**
 * Something that has a type.
 */
public interface JSTypeOwner {
}
