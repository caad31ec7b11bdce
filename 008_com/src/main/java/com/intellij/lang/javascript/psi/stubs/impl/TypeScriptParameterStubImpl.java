/*
 * Stub for TypeScript parameters, built from PSI or read from a stub stream with the TypeScript
 * parameter element type, and turned back into a TypeScript parameter PSI element. It narrows
 * which parameter types have their text serialized into the stub.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterImpl;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.util.io.StringRef;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class TypeScriptParameterStubImpl extends JSParameterStubImpl {

  public TypeScriptParameterStubImpl(JSParameter parameter, StubElement parent) {
    super(parameter, parent, TypeScriptElementTypes.TYPESCRIPT_PARAMETER);
  }

  public TypeScriptParameterStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, TypeScriptElementTypes.TYPESCRIPT_PARAMETER);
  }

  @Override
  public JSParameter createPsi() {
    return new TypeScriptParameterImpl(this);
  }

  @Nullable
  @Override
  public StringRef getTypeTextToSerialize(JSParameter par, JSType type) {
    // Only code-based types are passed on to the parent's serialization; any other type, including
    // null, yields null, so no type text is stored for it.
    return type instanceof JSCodeBasedType ? super.getTypeTextToSerialize(par, type) : null;
  }
}
