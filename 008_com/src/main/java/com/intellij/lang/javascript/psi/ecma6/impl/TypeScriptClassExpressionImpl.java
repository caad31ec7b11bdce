package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClassExpression;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A class expression of TypeScript ("const A = class extends B {}").
 */
public class TypeScriptClassExpressionImpl extends TypeScriptClassBase<JSClassStub<?>> implements TypeScriptClassExpression {
  /**
   * This is one of the usual pair of stub-element constructors. This one builds from a parsed tree
   * node.
   */
  public TypeScriptClassExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public TypeScriptClassExpressionImpl(@NotNull JSClassStub stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }
}
