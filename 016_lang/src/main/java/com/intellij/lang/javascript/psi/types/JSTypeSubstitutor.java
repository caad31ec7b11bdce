package com.intellij.lang.javascript.psi.types;

/**
 * Substitution of generic parameters by types.
 */
public class JSTypeSubstitutor {
  /**
   * Identifies a generic parameter.
   */
  public interface JSTypeGenericId {
  }
}
