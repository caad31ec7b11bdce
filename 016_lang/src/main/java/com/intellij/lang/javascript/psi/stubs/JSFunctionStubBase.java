package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSFunction;

/**
 * What the stub of a function keeps of it.
 */
public interface JSFunctionStubBase<T extends JSFunction> extends JSQualifiedStub<T> {
  /**
   * Whether the function is declared with "get"; the next method asks the same for "set".
   */
  boolean isGetProperty();

  boolean isSetProperty();

  boolean isGenerator();

  boolean isAsync();

  boolean isArrowFunction();

  /** Whether it is a class's constructor. */
  boolean isConstructor();
}
