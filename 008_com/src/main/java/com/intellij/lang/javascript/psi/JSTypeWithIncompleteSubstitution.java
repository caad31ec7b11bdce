package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/** A type whose substitute() may leave parts unevaluated (generic parameters, typeof): substituteCompletely goes all the way. */
public interface JSTypeWithIncompleteSubstitution extends JSType {
  @NotNull
  JSType substituteCompletely();

  /** The type substituted all the way when it can be, else substituted as usual. */
  @NotNull
  static JSType substituteCompletely(@NotNull JSType type) {
    // Any other type falls back to substitute(), so callers can pass any JSType.
    return type instanceof JSTypeWithIncompleteSubstitution ? ((JSTypeWithIncompleteSubstitution)type).substituteCompletely() : type.substitute();
  }
}
