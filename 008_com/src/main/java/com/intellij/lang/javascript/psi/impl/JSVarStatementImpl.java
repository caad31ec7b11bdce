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
 * "var a = 1, b" (also let and const, and a class body's field statement).
 */
public class JSVarStatementImpl extends JSStatementImpl implements JSVarStatement {
  public JSVarStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSVarStatement(this);
  }

  @NotNull
  @Override
  public JSVariable[] getVariables() {
    java.util.List<JSVariable> result = new java.util.ArrayList<>();
    collectVariables(this, result);
    // A statement with no variables gives the shared empty array.
    return result.toArray(JSVariable.EMPTY_ARRAY);
  }

  private static void collectVariables(PsiElement element, java.util.List<JSVariable> result) {
    // Variables are collected in text order, also from inside destructuring patterns. Expressions
    // and types are not entered, so variables inside an initializer are not counted.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVariable) result.add((JSVariable)child);
      else if (!(child instanceof JSExpression) && !(child instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptType)) collectVariables(child, result);
    }
  }

  @Nullable
  @Override
  public VarKeyword getVarKeyword() {
    // CONST is checked first, then LET, then VAR. The result is null when none of the three is a
    // direct child token of the statement.
    if (JSPsiImplUtils.hasChildToken(this, JSTokenTypes.CONST_KEYWORD)) return VarKeyword.CONST;
    if (JSPsiImplUtils.hasChildToken(this, JSTokenTypes.LET_KEYWORD)) return VarKeyword.LET;
    if (JSPsiImplUtils.hasChildToken(this, JSTokenTypes.VAR_KEYWORD)) return VarKeyword.VAR;
    return null;
  }

  @Nullable
  public com.intellij.lang.javascript.psi.ecmal4.JSAttributeList getAttributeList() {
    return JSPsiImplUtils.findAttributeList(this);
  }
}
