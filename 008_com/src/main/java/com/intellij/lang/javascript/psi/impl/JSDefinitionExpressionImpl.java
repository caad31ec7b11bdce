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
 * The assigned side "a.b" of "a.b = value".
 */
public class JSDefinitionExpressionImpl extends JSExpressionImpl implements JSDefinitionExpression {
  public JSDefinitionExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSDefinitionExpression(this);
  }

  /** The name the assigned reference names ("b" of "a.b = ..."). */
  @Override
  public String getName() {
    JSExpression expression = findChildByClass(JSExpression.class);
    return expression instanceof JSReferenceExpression ? ((JSReferenceExpression)expression).getReferenceName() : null;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    JSExpression expression = findChildByClass(JSExpression.class);
    if (!(expression instanceof JSReferenceExpressionImpl)) throw new IncorrectOperationException("Cannot rename " + getText());
    ((JSReferenceExpressionImpl)expression).setReferenceName(name);
    return this;
  }
}
