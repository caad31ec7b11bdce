package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStub;
import com.intellij.lang.javascript.types.JSFunctionElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The stub of a function (declaration, expression, method, accessor).
 */
public class JSFunctionStubImpl<T extends JSFunction> extends JSFunctionStubBaseImpl<T> implements JSFunctionStub<T> {
  /**
   * Builds the stub from the function element; the reading constructor below restores the same
   * data from the stream.
   */
  @SuppressWarnings("rawtypes")
  public JSFunctionStubImpl(@NotNull T function, StubElement parent, @NotNull JSFunctionElementType elementType) {
    super(function, parent, elementType);
  }

  @SuppressWarnings("rawtypes")
  public JSFunctionStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull JSFunctionElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T createPsi() {
    // The cast holds because both constructors take a JSFunctionElementType as the stub type;
    // construct builds the function element from this stub.
    return (T)((JSFunctionElementType)getStubType()).construct(this);
  }
}
