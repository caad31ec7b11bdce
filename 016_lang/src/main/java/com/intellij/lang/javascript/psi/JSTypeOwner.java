package com.intellij.lang.javascript.psi;

/**
 * Something that has a type.
 */
public interface JSTypeOwner {
  /** The declared type, or null. */
  @org.jetbrains.annotations.Nullable
  JSType getJSType();

  /** Whether values assigned to it are checked against its type (false for targets that opt out). */
  default boolean requiresTypeChecking() {
    // Checked by default; an owner that opts out overrides this.
    return true;
  }
}
