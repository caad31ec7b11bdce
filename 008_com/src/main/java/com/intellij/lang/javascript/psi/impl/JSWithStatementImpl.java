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
 * "with (object) body".
 */
public class JSWithStatementImpl extends JSStatementImpl implements JSWithStatement {
  public JSWithStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  public JSExpression getExpression() {
    // The first expression child is the object in the parentheses; a body that is a statement is
    // never returned here. Null only when no expression child exists.
    return findChildByClass(JSExpression.class);
  }
}
