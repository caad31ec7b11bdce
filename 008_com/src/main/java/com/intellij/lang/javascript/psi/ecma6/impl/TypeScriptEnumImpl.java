package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.impl.JSClassBase;
import com.intellij.lang.javascript.psi.impl.JSNamedStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSQualifiedObjectStubImpl;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * An enum "[const] enum E { A, B = 1 }".
 */
public class TypeScriptEnumImpl extends JSClassBase<JSQualifiedObjectStubImpl<TypeScriptEnum>> implements TypeScriptEnum {
  public TypeScriptEnumImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public TypeScriptEnumImpl(@NotNull JSQualifiedObjectStubImpl stub, @NotNull IStubElementType elementType) {
    // The stub arrives raw and is passed on unchecked to fit the base class's stub type parameter.
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptEnum(this);
  }

  /** The enum's members. */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSField[] getFields() {
    // Only direct children that are TypeScriptEnumField count. An enum with no members gives an
    // empty array, never null.
    return findChildrenByClass(com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField.class);
  }
}
