package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The stub of a class: found by its qualified name in the class index.
 */
public class JSClassStubImpl<T extends JSClass> extends JSQualifiedObjectStubBase<T> implements JSClassStub<T> {
  @SuppressWarnings("rawtypes")
  public JSClassStubImpl(@NotNull T jsClass, StubElement parent, @NotNull JSClassElementTypeBase elementType) {
    super(jsClass, parent, elementType);
  }

  @SuppressWarnings("rawtypes")
  public JSClassStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull JSClassElementTypeBase elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T createPsi() {
    // Both constructors take a JSClassElementTypeBase, so the cast of the stub type holds. The
    // cast to T is unchecked, so a wrong T fails only where the result is used.
    return (T)((JSClassElementTypeBase)getStubType()).construct(this);
  }

  @Override
  protected boolean isClassLike() {
    return true;
  }
}
