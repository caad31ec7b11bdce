package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Which parentheses around an expression change nothing, and the expression without them.
 */
public final class ParenthesesUtils {
  private ParenthesesUtils() {
  }

  /**
   * Whether the parentheses may go: the expression inside binds at least as tightly as its place needs (JSUtils.isNeedParenthesis),
   * and it is no comma expression, nor an object literal, "function" or class expression that would start a statement, nor an object
   * literal that is an arrow function's body.
   */
  public static boolean canRemoveParentheses(@NotNull JSParenthesizedExpression parenthesized) {
    JSExpression inner = parenthesized.getInnerExpression();
    if (inner == null || inner instanceof JSCommaExpression) return false;
    PsiElement parent = parenthesized.getParent();
    if (startsStatement(parenthesized)) {
      for (PsiElement first = inner; first instanceof JSExpression; first = first.getFirstChild()) {
        if (first instanceof JSObjectLiteralExpression || first instanceof JSClassExpression ||
            first instanceof JSFunctionExpression && !((JSFunctionExpression)first).isArrowFunction()) return false;
      }
      if (parent instanceof JSExpressionStatement) return true;
    }
    if (parent instanceof JSFunctionExpression && inner instanceof JSObjectLiteralExpression) return false;
    return !JSUtils.isNeedParenthesis(parenthesized, inner);
  }

  /** Whether the element begins an expression statement, alone or as the first part of the statement's expression. */
  public static boolean startsStatement(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    while (parent instanceof JSExpression && parent.getFirstChild() == element) {
      element = parent;
      parent = element.getParent();
    }
    return parent instanceof JSExpressionStatement && parent.getFirstChild() == element;
  }

  /** The expression (a copy of it) with every pair of parentheses in it that may go taken away, innermost first. */
  @NotNull
  public static JSExpression removeParentheses(@NotNull JSExpression expression) {
    // the outermost pair is judged in the expression's own place, before the copy leaves it
    boolean unwrap = expression instanceof JSParenthesizedExpression && canRemoveParentheses((JSParenthesizedExpression)expression);
    JSExpression copy = (JSExpression)expression.copy();
    List<JSParenthesizedExpression> all = new ArrayList<>(PsiTreeUtil.findChildrenOfType(copy, JSParenthesizedExpression.class));
    Collections.reverse(all);
    for (JSParenthesizedExpression parenthesized : all) {
      if (canRemoveParentheses(parenthesized)) {
        parenthesized.replace(parenthesized.getInnerExpression());
      }
    }
    if (unwrap && copy instanceof JSParenthesizedExpression && ((JSParenthesizedExpression)copy).getInnerExpression() != null) {
      return ((JSParenthesizedExpression)copy).getInnerExpression();
    }
    return copy;
  }
}
