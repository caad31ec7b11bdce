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
 * "for (x in o)", "for (x of o)", "for each (x in o)".
 */
public class JSForInStatementImpl extends JSStatementImpl implements JSForInStatement {
  public JSForInStatementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSForInStatement(this);
  }

  @Override
  public boolean isForEach() {
    return JSPsiImplUtils.hasChildToken(this, JSTokenTypes.EACH_KEYWORD);
  }

  @Override
  public boolean isForOf() {
    ASTNode in = findChildByType(com.intellij.psi.tree.TokenSet.create(JSTokenTypes.OF_KEYWORD, JSTokenTypes.IN_KEYWORD, JSTokenTypes.IDENTIFIER));
    // An identifier spelled "of" among the direct children counts as well as the OF keyword.
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.OF_KEYWORD || child.getElementType() == JSTokenTypes.IDENTIFIER && "of".equals(child.getText())) return true;
    }
    return false;
  }

  @Nullable
  @Override
  public JSExpression getCollectionExpression() {
    JSExpression[] expressions = findChildrenByClass(JSExpression.class);
    // The collection is the last expression child, since the loop target in the head may also be
    // an expression.
    return expressions.length > 0 ? expressions[expressions.length - 1] : null;
  }

  @Nullable
  @Override
  public JSStatement getBody() {
    JSStatement[] statements = findChildrenByClass(JSStatement.class);
    // The body follows the head, so the last statement child is taken. It is null when there is
    // none.
    return statements.length > 0 ? statements[statements.length - 1] : null;
  }
}
