package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.ecmascript6.InvalidEnumConstantValue;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumFieldImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptEnumFieldStub;
import com.intellij.lang.javascript.types.JSVariableElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The stub of an enum member. Its value is not stored: it is computed with the other members' values of its enum.
 */
public class TypeScriptEnumFieldStubImpl extends JSVariableStubImpl<JSVariable> implements TypeScriptEnumFieldStub {
  public TypeScriptEnumFieldStubImpl(@NotNull JSVariable variable, StubElement parent, @NotNull JSVariableElementType elementType) {
    super(variable, parent, elementType);
  }

  public TypeScriptEnumFieldStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull JSVariableElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @NotNull
  @Override
  public EnumConstantValue getConstantValue() {
    // Goes through the element rather than the stub, because the value depends on the other
    // members of the enum. The cast assumes the element is a TypeScriptEnumField, although the
    // stub is declared for JSVariable.
    TypeScriptEnumField field = (TypeScriptEnumField)getPsi();
    TypeScriptEnum owner = field.getOwner();
    // With no owning enum, or no value computed for this member, the result is
    // InvalidEnumConstantValue, never null.
    EnumConstantValue value = owner != null ? TypeScriptEnumFieldImpl.calculateConstraintValues(owner).get(field) : null;
    return value != null ? value : InvalidEnumConstantValue.INSTANCE;
  }
}
