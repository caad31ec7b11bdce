package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumFieldImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptEnumFieldStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The type of an enum member's node: its stub answers the member's value.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TypeScriptEnumFieldElementType extends JSVariableElementType {
  public TypeScriptEnumFieldElementType(@NotNull String debugName) {
    // The node factory builds from a tree node, the stub factory from a stub, whose type is cast
    // to the stub element type the constructor takes.
    super(debugName, TypeScriptEnumFieldImpl::new, (stub, type) -> new TypeScriptEnumFieldImpl(stub, (com.intellij.lang.javascript.psi.JSStubElementType)type));
  }

  // Enum members get their own stub class in place of the plain variable stub, both when built and
  // when read back.
  @Override
  public JSVariableStub<?> createStub(@NotNull JSVariable psi, StubElement parentStub) {
    return new TypeScriptEnumFieldStubImpl(psi, parentStub, this);
  }

  @Override
  public JSVariableStub<?> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new TypeScriptEnumFieldStubImpl(dataStream, parentStub, this);
  }
}
