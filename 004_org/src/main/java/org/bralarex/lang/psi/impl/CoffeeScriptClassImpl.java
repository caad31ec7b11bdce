package org.bralarex.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.ES6ClassExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/** A CoffeeScript class ("class A extends B" with its members indented below); it is an expression, the last of a body is returned. */
public class CoffeeScriptClassImpl extends ES6ClassExpressionImpl {
  public CoffeeScriptClassImpl(@NotNull ASTNode node) {
    super(node);
  }

  public CoffeeScriptClassImpl(@NotNull JSClassStub stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }
}
