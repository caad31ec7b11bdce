package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JavaScriptNarrowTypeByDiscriminantTruthinessOperation;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The control flow guard of plain JavaScript: calls do not narrow; a tested property ("if (x.foo)", "'foo' in x") is added
 * to the type of its qualifier.
 */
public class JavaScriptTypeGuard extends JSControlFlowTypeGuard {
  public JavaScriptTypeGuard(@NotNull JSReferenceExpression reference) {
    super(reference);
  }

  /**
   * Whether the variable's type follows what is assigned to it: a variable declared without an initializer.
   */
  public static boolean useAutoVariableType(@NotNull JSReferenceExpression reference, @Nullable PsiElement resolveElement) {
    // JSParameter passes the JSVariable check, so it is excluded explicitly.
    if (!(resolveElement instanceof JSVariable) || resolveElement instanceof JSParameter) return false;
    JSVariable variable = (JSVariable)resolveElement;
    // A const, or a variable with an initializer, returns false here. Only a declaration without a
    // value qualifies.
    return !variable.isConst() && !variable.hasInitializer();
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowByCallExpressionOperation(@NotNull JSTypeOperation prev,
                                                                  @NotNull JSCallExpression callExpression,
                                                                  boolean assumeTrue) {
    // Calls never narrow in plain JavaScript. The type from before the call passes through
    // unchanged.
    return prev;
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prev,
                                                                              @NotNull JSReferenceExpression expression,
                                                                              boolean assumeTrue) {
    String name = expression.getReferenceName();
    // Only the true branch adds the property. A false test, or a reference without a name, leaves
    // the type as it was.
    if (name == null || !assumeTrue) return prev;
    return new JavaScriptNarrowTypeByDiscriminantTruthinessOperation(prev, name, expression);
  }

  @Override
  protected boolean containsMatchingReferenceDiscriminantCandidate(@Nullable PsiElement source, @Nullable PsiElement target) {
    // Always false, so no reference is ever taken as a discriminant candidate here.
    return false;
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowTypeByInKeywordOperation(@NotNull JSTypeOperation prevOperation,
                                                                 @NotNull PsiElement refExpr,
                                                                 @NotNull String name,
                                                                 boolean isTrue) {
    // As with a truthiness test, only the true branch of an "in" test adds the property to the
    // qualifier's type.
    return isTrue ? new JavaScriptNarrowTypeByDiscriminantTruthinessOperation(prevOperation, name, refExpr) : prevOperation;
  }
}
