/*
 * Implemented by types that stand for a generic parameter, exposing its substitutor identifier.
 */
package com.intellij.lang.javascript.psi.types;

public interface JSGenericParameterType {
  JSTypeSubstitutor.JSTypeGenericId getGenericId();
}
