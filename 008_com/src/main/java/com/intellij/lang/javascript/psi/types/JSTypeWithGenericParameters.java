package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.Set;

/** A type that declares generic parameters of its own (a generic function type): their ids. */
public interface JSTypeWithGenericParameters extends JSType {
  /**
   * The ids of the parameters this type declares itself.
   */
  Set<JSTypeSubstitutor.JSTypeGenericId> getGenericIds();
}
