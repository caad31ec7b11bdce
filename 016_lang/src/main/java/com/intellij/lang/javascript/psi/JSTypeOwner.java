package com.intellij.lang.javascript.psi;

/**
 * Something that has a type.
 */
public interface JSTypeOwner {
  /** The declared type, or null. */
  @org.jetbrains.annotations.Nullable
  JSType getJSType();
}
