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
 * "...expression".
 */
public class JSSpreadExpressionImpl extends JSExpressionImpl implements JSSpreadExpression {
  public JSSpreadExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getInnerExpressionType() {
    JSExpression expression = getExpression();
    // A missing operand (an incomplete "...") gives no type rather than a failure.
    return expression != null ? com.intellij.lang.javascript.psi.resolve.JSResolveUtil.getExpressionJSType(expression) : null;
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSSpreadExpression(this);
  }

  @Nullable
  @Override
  public JSExpression getExpression() {
    // The operand after "..." is the first expression child. It is null when nothing follows the
    // dots yet.
    return findChildByClass(JSExpression.class);
  }
}
