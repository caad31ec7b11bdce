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
 * "case expression: statements" or "default: statements" of a switch.
 */
public class JSCaseClauseImpl extends JSElementImpl implements JSCaseClause {
  public JSCaseClauseImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSCaseClause(this);
  }

  @Override
  public boolean isDefault() {
    // The first child node decides: a clause starting with "default" is the default one. The
    // clause must have at least one child node.
    return getFirstChildNode().getElementType() == JSTokenTypes.DEFAULT_KEYWORD;
  }

  @Nullable
  @Override
  public JSExpression getCaseExpression() {
    // A default clause never reports a case expression, even when an expression child is present.
    return isDefault() ? null : findChildByClass(JSExpression.class);
  }

  @NotNull
  @Override
  public JSStatement[] getStatements() {
    return findChildrenByClass(JSStatement.class);
  }

  @Override
  public JSSourceElement[] getStatementsInRange() {
    // Takes every source element child, which can include more than getStatements returns.
    return findChildrenByClass(JSSourceElement.class);
  }

  @Nullable
  @Override
  public JSSwitchStatement getSwitchStatement() {
    PsiElement parent = getParent();
    // Null when the clause does not sit directly in a switch, as in incomplete code.
    return parent instanceof JSSwitchStatement ? (JSSwitchStatement)parent : null;
  }
}
