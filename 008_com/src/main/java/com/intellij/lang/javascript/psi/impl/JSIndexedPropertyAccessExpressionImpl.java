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
 * "qualifier[index]".
 */
public class JSIndexedPropertyAccessExpressionImpl extends JSExpressionImpl implements JSIndexedPropertyAccessExpression {
  public JSIndexedPropertyAccessExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSIndexedPropertyAccessExpression(this);
  }

  @Nullable
  @Override
  public JSExpression getQualifier() {
    // The qualifier is the first expression child and the index is the second. "a[]" has only one
    // expression child, so its index is null.
    JSExpression[] expressions = findChildrenByClass(JSExpression.class);
    return expressions.length > 0 ? expressions[0] : null;
  }

  @Nullable
  @Override
  public JSExpression getIndexExpression() {
    JSExpression[] expressions = findChildrenByClass(JSExpression.class);
    // This counts the same children as getQualifier, so a missing qualifier would make the index
    // expression the qualifier.
    return expressions.length > 1 ? expressions[1] : null;
  }
}
