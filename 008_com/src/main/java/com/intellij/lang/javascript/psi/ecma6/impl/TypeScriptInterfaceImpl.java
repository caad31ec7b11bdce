package com.intellij.lang.javascript.psi.ecma6.impl;
import org.jetbrains.annotations.Nullable;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.impl.JSClassBase;
import com.intellij.lang.javascript.psi.impl.JSNamedStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSQualifiedObjectStubImpl;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;

/**
 * An interface "interface A<T> extends B { members }".
 */
public class TypeScriptInterfaceImpl extends JSClassBase<JSQualifiedObjectStubImpl<TypeScriptInterface>> implements TypeScriptInterface {
  public TypeScriptInterfaceImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public TypeScriptInterfaceImpl(@NotNull JSQualifiedObjectStubImpl stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptInterface(this);
  }

  @Override
  public boolean isInterface() {
    // Always true, so checks that skip interfaces, such as the one in
    // getIndirectSuperConstructors, treat this element as one.
    return true;
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType getBody() {
    return findChildByClass(com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType.class);
  }

  @NotNull
  @Override
  protected com.intellij.psi.PsiElement getMembersHolder() {
    com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType body = getBody();
    // Members live in the body's object type. Without a body, lookups fall back to the interface
    // node itself.
    return body != null ? body : this;
  }

  /** The type of an interface's values is the interface's. */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    // Returns the base class's type unchanged.
    return super.getJSType();
  }
}
