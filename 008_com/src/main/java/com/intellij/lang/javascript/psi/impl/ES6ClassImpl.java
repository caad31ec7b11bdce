package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A class declaration of ECMAScript 6: it stands at statement level (a class expression is ES6ClassExpressionImpl).
 */
public class ES6ClassImpl extends JSClassBase<JSClassStub<?>> implements com.intellij.lang.javascript.psi.JSSourceElement, com.intellij.lang.ecmascript6.psi.ES6Class {
  /**
   * Built from the parsed tree.
   */
  public ES6ClassImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, so the declaration can be read from the index without parsing the file.
   */
  @SuppressWarnings("rawtypes")
  public ES6ClassImpl(@NotNull JSClassStub stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }
}
