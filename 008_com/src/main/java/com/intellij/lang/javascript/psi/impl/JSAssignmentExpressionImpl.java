/*
 * Models a JavaScript assignment as a PSI element that can be built either from a parsed tree node
 * or from a stub. Operand lookup reuses the static helpers of JSBinaryExpressionImpl, and the
 * operator is found among the assignment operator tokens. Declaration lookup goes through a static
 * routine that other binary expressions can also call. It visits the left operand first and then
 * the right one. Clearing caches also walks down chained right-hand sides, so functions assigned
 * through them are refreshed too.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.stubs.JSAssignmentExpressionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSAssignmentExpressionImpl extends JSStubElementImpl<JSAssignmentExpressionStub> implements JSAssignmentExpression, StubBasedPsiElement<JSAssignmentExpressionStub> {
  public JSAssignmentExpressionImpl(ASTNode node) {
    super(node);
  }

  public JSAssignmentExpressionImpl(JSAssignmentExpressionStub stub) {
    super(stub, JSStubElementTypes.ASSIGNMENT_EXPRESSION);
  }

  /**
   * Returns true to let resolution continue. When lastParent is a direct child of expr, the walk
   * is coming up from inside one operand, so neither operand is visited. Otherwise the left
   * operand is visited before the right one, and a false from the left side stops the walk without
   * touching the right side.
   */
  public static boolean processBinaryExpressionDeclarations(@NotNull final JSBinaryExpression expr, @NotNull final PsiScopeProcessor processor, @NotNull final ResolveState state, final PsiElement lastParent, @NotNull final PsiElement place) {
    if (lastParent == null || lastParent.getParent() != expr) {
      final JSExpression lOperand = expr.getLOperand();

      if (lOperand != null) {
        // A definition on the left is given to the processor as a candidate itself, instead of
        // being asked for declarations nested inside it.
        boolean loperandResult = lOperand instanceof JSDefinitionExpression
          ? processor.execute(lOperand, state) // process var decl, but not "=" expr
          : lOperand.processDeclarations(processor, state, lastParent, place);
        if (!loperandResult) return false;
      }

      final JSExpression rOperand = expr.getROperand();

      if (rOperand != null) {
        // The right operand's answer becomes the whole result, because nothing is visited after
        // it.
        return rOperand.processDeclarations(processor, state, lastParent, place);
      }
    }
    return true;
  }

  public void clearCaches() {
    super.clearCaches();

    JSExpression expression = this;
    // For a = b = function(){}, the first step reaches b = function(){}, which is still an
    // assignment, so the loop goes on. The next step reaches the function, clears its caches and
    // ends, since a function is not an assignment.
    while (expression instanceof JSAssignmentExpression) {
      expression  = ((JSAssignmentExpression)expression).getROperand();
      if (expression instanceof JSFunctionBaseImpl) ((JSFunctionBaseImpl)expression).clearCaches();
    }
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSAssignmentExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  public boolean processDeclarations(@NotNull final PsiScopeProcessor processor,
                                     @NotNull final ResolveState state,
                                     final PsiElement lastParent,
                                     @NotNull final PsiElement place) {
    return processBinaryExpressionDeclarations(this, processor, state, lastParent, place);
  }

  public JSExpression getLOperand() {
    // Both operands are read from the tree node, not from the stub.
    final ASTNode lOperandNode = JSBinaryExpressionImpl.getLOperandNode(getNode());
    return lOperandNode != null ? (JSExpression) lOperandNode.getPsi():null;
  }

  public JSExpression getROperand() {
    final ASTNode rOperandNode = JSBinaryExpressionImpl.getROperandNode(getNode());
    return rOperandNode != null ? (JSExpression) rOperandNode.getPsi() : null;
  }

  public IElementType getOperationSign() {
    // Returns null when no child belongs to the assignment operator token set.
    final ASTNode operationASTNode = getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.ASSIGNMENT_OPERATIONS);
    return operationASTNode != null ? operationASTNode.getElementType() : null;
  }

  public JSExpression replace(JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Nullable
  public JSDefinitionExpression getDefinitionExpression() {
    // Reading through the stub when one exists lets the defined name be found without parsing.
    // Returns null when there is no definition child.
    return (JSDefinitionExpression) getStubOrPsiChild(JSStubElementTypes.DEFINITION_EXPRESSION);
  }
}
