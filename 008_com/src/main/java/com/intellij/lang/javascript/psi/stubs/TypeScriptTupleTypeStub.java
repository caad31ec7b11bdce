package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.psi.stubs.StubElement;

/**
 * The stub of a tuple type: where its optional elements start.
 */
public interface TypeScriptTupleTypeStub extends StubElement<TypeScriptTupleType> {
  /**
   * The index of the first optional element, e.g. 1 for [string, number?].
   */
  int getOptionalStart();
}
