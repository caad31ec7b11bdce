package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.psi.stubs.StubElement;

/**
 * The stub of a union or intersection type: which of the two it is.
 */
public interface TypeScriptUnionOrIntersectionTypeStub extends StubElement<TypeScriptUnionOrIntersectionType> {
  /**
   * True for "A | B", false for "A & B".
   */
  boolean isUnion();
}
