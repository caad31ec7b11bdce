package com.intellij.lang.javascript.refactoring.introduce;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * The base of the introduce refactorings (variable, constant, field).
 */
public abstract class JSBaseIntroduceHandler {
  /**
   * Whether the expression's value depends on where it is evaluated: it reads a name, {@code this} (unless thisIsContextFree) or
   * calls something (unless callsAreContextFree). Literals and operators over them do not.
   */
  public static boolean calcDependsOnContext(@Nullable JSExpression expression, boolean thisIsContextFree, boolean callsAreContextFree) {
    // No expression depends on nothing.
    if (expression == null) return false;
    // processElements stops at the first element the lambda rejects and returns false. E.g. "1 +
    // 2" gives false and "a + 1" gives true. "this.x" is always true, because x is a reference
    // even where this is context free.
    return !PsiTreeUtil.processElements(expression, element ->
      !(element instanceof JSReferenceExpression) &&
      !(element instanceof JSThisExpression && !thisIsContextFree) &&
      !(element instanceof JSCallExpression && !callsAreContextFree));
  }
}
