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
 * "{ name: value, method() {} }".
 */
public class JSObjectLiteralExpressionImpl extends JSExpressionImpl implements JSObjectLiteralExpression {
  public JSObjectLiteralExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSObjectLiteralExpression(this);
  }

  @NotNull
  @Override
  public JSProperty[] getProperties() {
    java.util.List<JSProperty> result = new java.util.ArrayList<>();
    // Only direct children that are properties are collected, in source order. Commas, comments
    // and the properties of nested literals are left out, and "{}" gives an empty array.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSProperty) result.add((JSProperty)child);
    }
    return result.toArray(new JSProperty[0]);
  }
}
