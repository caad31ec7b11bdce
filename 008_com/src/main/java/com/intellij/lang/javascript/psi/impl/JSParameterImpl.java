package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.*;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.*;
import com.intellij.lang.javascript.psi.ecmal4.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function's parameter.
 */
public class JSParameterImpl extends JSElementImpl implements JSParameter {
  public JSParameterImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSParameter(this);
  }

  @Override
  public String getName() {
    return JSPsiImplUtils.getName(getNode());
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    JSPsiImplUtils.setName(getNode(), name);
    return this;
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    ASTNode identifier = JSPsiImplUtils.findNameIdentifier(getNode());
    return identifier == null ? null : identifier.getPsi();
  }

  @Nullable
  @Override
  public String getQualifiedName() {
    return getName();
  }

  @Nullable
  @Override
  public JSExpression getInitializer() {
    return findChildByClass(JSExpression.class);
  }

  @Override
  public boolean isConst() {
    return false;
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public boolean isRest() {
    return findChildByType(JSTokenTypes.DOT_DOT_DOT) != null;
  }

  @Override
  public boolean isOptional() {
    return findChildByType(JSTokenTypes.QUEST) != null || getInitializer() != null;
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecmal4.JSAttributeList getAttributeList() {
    return JSPsiImplUtils.findAttributeList(this);
  }

  @Override
  public int getTextOffset() {
    PsiElement identifier = getNameIdentifier();
    return identifier != null ? identifier.getTextRange().getStartOffset() : super.getTextOffset();
  }
}
