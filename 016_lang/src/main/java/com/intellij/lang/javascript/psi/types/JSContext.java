package com.intellij.lang.javascript.psi.types;

/**
 * Whether a member is reached on a class or on its instances; the constants come with the callers that name them.
 */
public enum JSContext {
  STATIC, INSTANCE, UNKNOWN;

  /** Equal contexts agree, and UNKNOWN agrees with either. */
  public boolean isCompatibleWith(JSContext other) {
    // Symmetric. STATIC and INSTANCE disagree with each other, but either agrees with UNKNOWN, and
    // UNKNOWN agrees with itself.
    return this == other || this == UNKNOWN || other == UNKNOWN;
  }
}
