package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

/**
 * Walks every element under the one it starts with, but not into the functions and classes nested in it, which have their own
 * "this" and their own returns; arrow functions are walked into unless skipLambdas says otherwise.
 */
public class JSRecursiveWalkingElementSkippingNestedFunctionsVisitor extends JSRecursiveWalkingElementVisitor {
  /** Whether arrow functions are skipped too. */
  protected boolean skipLambdas() {
    return false;
  }

  @Override
  public void visitJSFunctionExpression(JSFunctionExpression node) {
    // Non-arrow function expressions are never entered, and arrow functions only while skipLambdas
    // is false.
    if (node.isArrowFunction() && !skipLambdas()) {
      super.visitJSFunctionExpression(node);
    }
  }

  /**
   * The empty bodies here and below keep the walk out of declared functions and classes.
   */
  @Override
  public void visitJSFunctionDeclaration(JSFunction node) {
  }

  @Override
  public void visitJSClass(JSClass node) {
  }
}
