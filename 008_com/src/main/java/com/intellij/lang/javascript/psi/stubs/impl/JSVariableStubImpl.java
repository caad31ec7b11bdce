package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.types.JSVariableElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The stub of a variable or field: whether it is constant and block scoped.
 */
public class JSVariableStubImpl<T extends JSVariable> extends JSQualifiedObjectStubBase<T> implements JSVariableStub<T> {
  private static final BooleanStructureElement CONST_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement LOCAL_FLAG = new BooleanStructureElement();
  /**
   * Built on the base structure, so the const and local flags come after the base's four in the
   * same int and the base flags keep their places.
   */
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSQualifiedObjectStubBase.FLAGS_STRUCTURE, CONST_FLAG, LOCAL_FLAG);

  @SuppressWarnings("rawtypes")
  public JSVariableStubImpl(@NotNull T variable, StubElement parent, @NotNull JSVariableElementType elementType) {
    super(variable, parent, elementType);
    // Written after the superclass has written its flags into the same int.
    writeFlag(CONST_FLAG, variable.isConst());
    writeFlag(LOCAL_FLAG, variable.isLocal());
  }

  @SuppressWarnings("rawtypes")
  public JSVariableStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull JSVariableElementType elementType)
    throws IOException {
    // Nothing more to read: both flags arrive in the int that JSStubBase reads.
    super(dataStream, parent, elementType);
  }

  @NotNull
  @Override
  protected FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T createPsi() {
    return (T)((JSVariableElementType)getStubType()).construct(this);
  }

  @Override
  public boolean isConst() {
    return readFlag(CONST_FLAG);
  }

  @Override
  public boolean isLocal() {
    return readFlag(LOCAL_FLAG);
  }
}
