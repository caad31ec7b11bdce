package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A class expression of ECMAScript 6 ("const A = class extends B {}").
 */
public class ES6ClassExpressionImpl extends JSClassBase<JSClassStub<?>> implements JSClassExpression, com.intellij.lang.ecmascript6.psi.ES6Class {
  /**
   * Built from the parsed tree.
   */
  public ES6ClassExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, so the class can be read from the index without parsing the file.
   */
  @SuppressWarnings("rawtypes")
  public ES6ClassExpressionImpl(@NotNull JSClassStub stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }
}
