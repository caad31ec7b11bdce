package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function (declared, a method of a class, an accessor): its name, parameters and kind, from the
 * stub where it was made from one.
 */
public class JSFunctionBaseImpl<T extends JSFunctionStubBase<?>> extends JSNamedStubElementImpl<T> implements JSFunction {
  public JSFunctionBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public JSFunctionBaseImpl(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSFunctionDeclaration(this);
  }

  @Nullable
  @Override
  public JSParameterList getParameterList() {
    return JSPsiImplUtils.findChild(getNode(), JSElementTypes.PARAMETER_LISTS, JSParameterList.class);
  }

  @Override
  public boolean isGetProperty() {
    T stub = getGreenStub();
    return stub != null ? stub.isGetProperty() : isKindToken(JSTokenTypes.GET_KEYWORD);
  }

  @Override
  public boolean isSetProperty() {
    T stub = getGreenStub();
    return stub != null ? stub.isSetProperty() : isKindToken(JSTokenTypes.SET_KEYWORD);
  }

  @Override
  public boolean isGenerator() {
    T stub = getGreenStub();
    return stub != null ? stub.isGenerator() : JSPsiImplUtils.hasChildToken(getNode(), JSTokenTypes.MULT);
  }

  @Override
  public boolean isAsync() {
    T stub = getGreenStub();
    return stub != null ? stub.isAsync() : isKindToken(JSTokenTypes.ASYNC_KEYWORD);
  }

  @Override
  public boolean isArrowFunction() {
    T stub = getGreenStub();
    return stub != null ? stub.isArrowFunction() : getNode().findChildByType(JSTokenTypes.EQGT) != null;
  }

  /** Whether the keyword stands before the name as the function's kind (not as its name: "get() {}"). */
  private boolean isKindToken(IElementType keyword) {
    ASTNode name = JSPsiImplUtils.findNameIdentifier(getNode());
    for (ASTNode child = getNode().getFirstChildNode(); child != null && child != name; child = child.getTreeNext()) {
      if (child.getElementType() == keyword) return true;
      if (child.getElementType() == JSTokenTypes.LPAR || JSElementTypes.PARAMETER_LISTS.contains(child.getElementType())) return false;
    }
    return false;
  }

  public boolean isConstructor() {
    T stub = getGreenStub();
    return stub != null ? stub.isConstructor() : JSPsiImplUtils.isConstructor(this);
  }
}
