/*
 * Represents a JavaScript binary expression whose operands and operator are found by their
 * position among the node's children. The left operand is the first expression child, but only if
 * an operator comes after it. The right operand is the first expression after the operator. The
 * static node helpers are public so that other expression kinds, such as assignments, can share
 * them.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSBinaryExpressionImpl extends JSExpressionImpl implements JSBinaryExpression {
  public JSBinaryExpressionImpl(final IElementType elementType) {
    super(elementType);
  }

  public JSExpression getLOperand() {
    final ASTNode lOperandNode = getLOperandNode(getNode());
    return lOperandNode != null ? (JSExpression) lOperandNode.getPsi():null;
  }

  @Nullable
  public static ASTNode getLOperandNode(@NotNull final ASTNode astNode) {
    // For a + b this gives a. If no operator token follows the first expression, the node holds
    // only one expression, so null is returned instead of treating it as a left operand.
    ASTNode firstExpression = astNode.findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);

    if (firstExpression != null &&
        astNode.findChildByType(JSExtendedLanguagesTokenSetProvider.OPERATIONS,firstExpression) == null) {
      // Not left operand - single expression
      firstExpression = null;
    }
    return firstExpression;
  }

  public JSExpression getROperand() {
    final ASTNode secondExpression = getROperandNode(getNode());
    return secondExpression!=null? (JSExpression) secondExpression.getPsi():null;
  }

  @Nullable
  public static ASTNode getROperandNode(@NotNull final ASTNode binaryExpression) {
    ASTNode secondExpression;
    // The search starts after the first operator token, so for a + b the result is b.
    secondExpression = binaryExpression.findChildByType(
      JSExtendedLanguagesTokenSetProvider.EXPRESSIONS,
      binaryExpression.findChildByType(JSExtendedLanguagesTokenSetProvider.OPERATIONS)
        );
    return secondExpression;
  }

  public IElementType getOperationSign() {
    final ASTNode operationASTNode = getOperationSignNode(getNode());
    return operationASTNode != null ? operationASTNode.getElementType() : null;
  }

  public static ASTNode getOperationSignNode(@NotNull final ASTNode binaryExpression) {
    // Only the first operator token is returned, and it is null when the node has none.
    return binaryExpression.findChildByType(JSExtendedLanguagesTokenSetProvider.OPERATIONS);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSBinaryExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
