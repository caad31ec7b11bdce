package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.ecma6.JSFunctionSignature;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method or call signature of an object type or interface ("name(a: T): R", "(a: T): R", "new (): R"),
 * and Flow's "declare function f(): R".
 */
public class TypeScriptFunctionSignatureImpl extends JSElementImpl implements JSFunctionSignature {
  public TypeScriptFunctionSignatureImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptFunctionSignature(this);
  }

  @Override
  public String getName() {
    return JSPsiImplUtils.getName(this);
  }

  @Nullable
  @Override
  public String getQualifiedName() {
    return JSPsiImplUtils.getQualifiedName(this);
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    JSPsiImplUtils.setName(this, name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(this);
    return identifier == null ? null : identifier.getPsi();
  }

  @Nullable
  @Override
  public JSAttributeList getAttributeList() {
    return JSPsiImplUtils.findAttributeList(this);
  }

  @Nullable
  @Override
  public JSParameterList getParameterList() {
    return JSPsiImplUtils.findChild(this, JSElementTypes.PARAMETER_LISTS, JSParameterList.class);
  }

  @Override
  public boolean isGetProperty() {
    return false;
  }

  @Override
  public boolean isSetProperty() {
    return false;
  }

  @Override
  public boolean isGenerator() {
    return false;
  }

  @Override
  public boolean isAsync() {
    return false;
  }

  @Override
  public boolean isArrowFunction() {
    return false;
  }

  /** Whether it is a construct signature "new (...): R". */
  public boolean isConstructSignature() {
    return JSPsiImplUtils.hasChildToken(this, JSTokenTypes.NEW_KEYWORD);
  }
}
