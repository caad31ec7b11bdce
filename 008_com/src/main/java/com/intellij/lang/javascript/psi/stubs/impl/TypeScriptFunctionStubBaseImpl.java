package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the stubs of TypeScript functions (their own flags come after these).
 */
public abstract class TypeScriptFunctionStubBaseImpl<T extends JSFunction> extends JSFunctionStubBaseImpl<T> {
  /**
   * Adds no data of its own; subclasses' flags and data follow those of JSFunctionStubBaseImpl.
   */
  @SuppressWarnings("rawtypes")
  protected TypeScriptFunctionStubBaseImpl(@NotNull T function, StubElement parent, @NotNull IStubElementType elementType) {
    super(function, parent, elementType);
  }

  @SuppressWarnings("rawtypes")
  protected TypeScriptFunctionStubBaseImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }
}
