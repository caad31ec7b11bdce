package com.intellij.lang.javascript.psi;

/**
 * Identity of a type after resolving: types that resolve alike give equal ids.
 */
public interface JSResolvedTypeId {
  /** The type the id was taken from (ids of the language's types know it; others may not). */
  default JSType getOwnerType() {
    // Ids that cannot name their type throw; callers must expect it.
    throw new UnsupportedOperationException("the type of " + this);
  }
}
