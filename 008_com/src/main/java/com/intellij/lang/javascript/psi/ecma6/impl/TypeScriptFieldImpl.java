package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A field of a TypeScript class "[modifiers] name[?]: T = value;" (and, for now, an enum's member).
 */
public class TypeScriptFieldImpl extends JSVariableImpl<JSVariableStub<?>, JSVariable> implements TypeScriptField {
  /**
   * This constructor builds the field from a parsed tree node.
   */
  public TypeScriptFieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public TypeScriptFieldImpl(@NotNull JSVariableStub stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }
}
