package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A class of ECMAScript 6 (declared, or a class expression).
 */
public class ES6ClassImpl extends JSClassBase<JSClassStub<?>> implements JSExpression, com.intellij.lang.ecmascript6.psi.ES6Class {
  public ES6ClassImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public ES6ClassImpl(@NotNull JSClassStub stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }
}
