package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Function expressions and arrow functions: whether one may stand for the other. An arrow function takes "this" from the code
 * around it, a "function" expression binds its own.
 */
public class JSFunctionExpressionToArrowFunctionInspection {
  /** Whether the function's own code uses "this" (not counting the functions and classes nested in it that bind their own). */
  public static boolean hasThisReferences(@NotNull JSFunctionExpression function) {
    // A one-element array, because the anonymous visitor below cannot assign a local variable of
    // this method.
    boolean[] found = new boolean[1];
    JSRecursiveWalkingElementVisitor visitor = new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitJSThisExpression(JSThisExpression node) {
        found[0] = true;
        // One use is enough, so the rest of the walk is cut short.
        stopWalking();
      }

      @Override
      public void visitJSFunctionExpression(JSFunctionExpression node) {
        // Arrow functions share the "this" around them, so their bodies are searched; other
        // function expressions are not entered.
        if (node.isArrowFunction()) visitElement(node);
      }

      // Declared functions bind their own "this"; the empty body keeps the walk out of them.
      @Override
      public void visitJSFunctionDeclaration(JSFunction node) {
      }

      // Classes bind their own "this" as well, so they are not entered either.
      @Override
      public void visitJSClass(JSClass node) {
      }
    };
    // The walk starts at the children, not the function, because a non-arrow function itself would
    // hit the skip above. The loop stops as soon as a use is found.
    for (PsiElement child = function.getFirstChild(); child != null && !found[0]; child = child.getNextSibling()) {
      child.accept(visitor);
    }
    return found[0];
  }
}
