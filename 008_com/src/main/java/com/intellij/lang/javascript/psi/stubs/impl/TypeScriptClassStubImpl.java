package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The stub of a TypeScript class (declared, or a class expression).
 */
public class TypeScriptClassStubImpl extends JSClassStubImpl<TypeScriptClass> implements TypeScriptClassStub {
  /**
   * Adds no data to JSClassStubImpl; the class exists so the stub can be a TypeScriptClassStub.
   */
  @SuppressWarnings("rawtypes")
  public TypeScriptClassStubImpl(@NotNull TypeScriptClass jsClass, StubElement parent, @NotNull JSClassElementTypeBase elementType) {
    super(jsClass, parent, elementType);
  }

  @SuppressWarnings("rawtypes")
  public TypeScriptClassStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull JSClassElementTypeBase elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }
}
