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
 * "if (condition) then else".
 */
public class JSIfStatementImpl extends JSStatementImpl implements JSIfStatement {
  public JSIfStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSIfStatement(this);
  }

  @Nullable
  @Override
  public JSExpression getCondition() {
    // The first expression child is the condition; both branches are statements.
    return findChildByClass(JSExpression.class);
  }

  @Nullable
  @Override
  public JSStatement getThenBranch() {
    JSStatement[] statements = findChildrenByClass(JSStatement.class);
    // Branches go by position among the statement children: index 0 is then, index 1 is else. Null
    // when the parser has none.
    return statements.length > 0 ? statements[0] : null;
  }

  @Nullable
  @Override
  public JSStatement getElseBranch() {
    JSStatement[] statements = findChildrenByClass(JSStatement.class);
    return statements.length > 1 ? statements[1] : null;
  }
}
