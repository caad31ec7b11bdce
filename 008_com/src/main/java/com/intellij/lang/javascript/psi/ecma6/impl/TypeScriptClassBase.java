package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.impl.JSClassBase;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A class of TypeScript (declared, or a class expression).
 */
public class TypeScriptClassBase<T extends JSQualifiedStub<?>> extends JSClassBase<T> implements TypeScriptClass, JSExpression {
  public TypeScriptClassBase(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public TypeScriptClassBase(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptClass(this);
  }
}
