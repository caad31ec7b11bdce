package com.intellij.lang.javascript.psi.impl;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.psi.PsiElement;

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

  @NotNull
  @Override
  public JSParameterListElement[] getParameters() {
    JSParameterList list = getParameterList();
    return list != null ? list.getParameters() : new JSParameterListElement[0];
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSBlockStatement getBlock() {
    return JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.JSBlockStatement.class);
  }

  /** The type declaration after the parameter list. */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getReturnTypeElement() {
    boolean afterParameters = false;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSParameterList) afterParameters = true;
      else if (afterParameters && child instanceof com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration) {
        return (com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration)child;
      }
    }
    return null;
  }

  /** The declared type (the annotation's, else the doc comment's "@return"), else the one inferred from the body. */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getReturnType() {
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration typeElement = getReturnTypeElement();
    if (typeElement != null) return typeElement.getJSType();
    com.intellij.lang.javascript.psi.JSType docType = JSDeclarationImplUtil.getDocReturnType(this);
    if (docType != null) return docType;
    return this instanceof com.intellij.lang.javascript.psi.JSFunction
           ? JSDeclarationImplUtil.getInferredReturnType((com.intellij.lang.javascript.psi.JSFunction)this) : null;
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
