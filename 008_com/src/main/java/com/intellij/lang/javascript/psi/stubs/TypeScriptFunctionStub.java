package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;

/**
 * The stub of a TypeScript function: where it stands among its overloads, and whether it is optional ("f?(): void").
 */
public interface TypeScriptFunctionStub extends JSFunctionStubBase<TypeScriptFunction> {
  boolean isOverloadDeclaration();

  boolean isOverloadImplementation();

  boolean hasOverloadDeclarations();

  /**
   * True for a member written with "?", as in "f?(): void".
   */
  boolean isOptional();
}
