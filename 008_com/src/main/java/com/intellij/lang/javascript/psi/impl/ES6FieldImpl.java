package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A field of a class "name = value;".
 */
public class ES6FieldImpl extends JSVariableImpl<JSVariableStub<?>, JSVariable> implements JSField {
  /**
   * Built from the parsed tree.
   */
  public ES6FieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, so the field can be read from the index without parsing.
   */
  @SuppressWarnings("rawtypes")
  public ES6FieldImpl(@NotNull JSVariableStub stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }
}
