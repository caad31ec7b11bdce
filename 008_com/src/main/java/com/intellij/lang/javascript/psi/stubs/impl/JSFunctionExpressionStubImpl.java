package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the stubs of function expressions; each dialect's stub makes its own element.
 */
public abstract class JSFunctionExpressionStubImpl<T extends JSFunctionExpression> extends JSFunctionStubBaseImpl<T> {
  /**
   * Builds the stub from a parsed function. The base constructor writes the function-kind flags.
   */
  @SuppressWarnings("rawtypes")
  protected JSFunctionExpressionStubImpl(@NotNull T function, StubElement parent, @NotNull IStubElementType elementType) {
    super(function, parent, elementType);
  }

  /**
   * Rebuilds the stub from stored data. Unlike the other constructor, no flags are written here.
   */
  @SuppressWarnings("rawtypes")
  protected JSFunctionExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }
}
