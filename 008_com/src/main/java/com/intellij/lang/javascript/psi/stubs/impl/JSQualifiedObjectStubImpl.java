package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.types.JSQualifiedStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The stub of a named declaration with nothing more to keep (a TypeScript interface, type alias,
 * enum, enum member or module).
 */
public class JSQualifiedObjectStubImpl<T extends JSQualifiedNamedElement> extends JSQualifiedObjectStubBase<T> {
  @SuppressWarnings("rawtypes")
  public JSQualifiedObjectStubImpl(@NotNull T psi, StubElement parent, @NotNull JSQualifiedStubElementType<T> elementType) {
    super(psi, parent, elementType);
  }

  @SuppressWarnings("rawtypes")
  public JSQualifiedObjectStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull JSQualifiedStubElementType<T> elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T createPsi() {
    // The cast holds because both constructors take a JSQualifiedStubElementType.
    return ((JSQualifiedStubElementType<T>)getStubType()).construct(this);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected boolean isClassLike() {
    // The element type decides whether the qualified name goes into the class index, so this one
    // stub class serves class-like and other declarations alike.
    return ((JSQualifiedStubElementType<T>)getStubType()).isClassLike();
  }
}
