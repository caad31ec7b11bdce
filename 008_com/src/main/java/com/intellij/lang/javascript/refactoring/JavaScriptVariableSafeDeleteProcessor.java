/*
 * Implements safe delete for variables declared in a var statement. findUsages reports their
 * references generically. Before removal, prepareForDeletion flattens the initializer through
 * nested object and array literals into leaf expressions with collectSideEffects. Each leaf that
 * may have side effects becomes a statement built by createReplacementStatement and inserted
 * before the var statement. For example, var v = {a: f(), b: 1} leaves f(); while 1 is dropped.
 */
package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.SideEffectChecker;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringSettings;
import com.intellij.refactoring.safeDelete.NonCodeUsageSearchInfo;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessor;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessorDelegate;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Safe delete of variables declared in a var statement.
 * Parts of the initializer that may have side effects are kept as separate statements
 * before the declaration; object and array literals are split into their elements,
 * and a spread element `...x` is kept as an empty for-of loop over x, such as `for (let _ of x) {}`.
 */
public class JavaScriptVariableSafeDeleteProcessor implements SafeDeleteProcessorDelegate {
  @Override
  public boolean handlesElement(PsiElement element) {
    // Only variables with a var statement are claimed, since prepareForDeletion inserts the kept
    // expressions before that statement.
    return element instanceof JSVariable && ((JSVariable)element).getStatement() != null;
  }

  @Override
  public @Nullable NonCodeUsageSearchInfo findUsages(@NotNull PsiElement element,
                                                     @NotNull PsiElement[] allElementsToDelete,
                                                     @NotNull List<UsageInfo> result) {
    SafeDeleteProcessor.findGenericElementUsages(element, result, allElementsToDelete);
    // The default condition makes occurrences inside any element being deleted not count as
    // blocking usages.
    return new NonCodeUsageSearchInfo(SafeDeleteProcessor.getDefaultInsideDeletedCondition(allElementsToDelete), element);
  }

  @Override
  public @Nullable Collection<? extends PsiElement> getElementsToSearch(@NotNull PsiElement element,
                                                                        @NotNull Collection<PsiElement> allElementsToDelete) {
    return Collections.singletonList(element);
  }

  @Override
  public @Nullable Collection<PsiElement> getAdditionalElementsToDelete(@NotNull PsiElement element,
                                                                        @NotNull Collection<PsiElement> allElementsToDelete,
                                                                        boolean askUser) {
    return null;
  }

  @Override
  public @Nullable Collection<String> findConflicts(@NotNull PsiElement element, @NotNull PsiElement @NotNull [] allElementsToDelete) {
    return null;
  }

  @Override
  public @Nullable UsageInfo[] preprocessUsages(Project project, UsageInfo[] usages) {
    return usages;
  }

  /**
   * This runs while the variable and its initializer still exist, so the side effects can be
   * copied out before the declaration disappears.
   */
  @Override
  public void prepareForDeletion(PsiElement element) throws IncorrectOperationException {
    if (element instanceof JSVariable) {
      final JSVarStatement varStatement = ((JSVariable)element).getStatement();
      if (varStatement == null) return;
      final JSExpression initializer = ((JSVariable) element).getInitializer();
      // The whole initializer is checked first, so a pure initializer skips the flattening
      // entirely.
      if (initializer != null && SideEffectChecker.mayHaveSideEffects(initializer)) {
        final List<JSExpression> sideEffects = ContainerUtil.newArrayList();
        collectSideEffects(sideEffects, initializer);
        for (JSExpression expression : sideEffects) {
          // Each leaf is rechecked because a literal with side effects may hold some pure
          // elements, such as the 1 in [f(), 1].
          if (!SideEffectChecker.mayHaveSideEffects(expression)) continue;
          JSStatement statement = createReplacementStatement(element, expression);
          if (statement != null) {
            // Each statement goes directly before the var statement, so later ones land after
            // earlier ones and source order is kept: [f(), g()] yields f(); g(); before the
            // declaration.
            varStatement.getParent().addBefore(statement, varStatement);
          }
        }
      }
    }
  }

  /**
   * Returns null for a spread without an operand, and prepareForDeletion then skips it.
   */
  private static @Nullable JSStatement createReplacementStatement(PsiElement element, JSExpression expression) {
    if (expression instanceof JSSpreadExpression) {
      final JSExpression innerExpression = ((JSSpreadExpression)expression).getExpression();
      if (innerExpression == null) return null;
      // A spread runs the iterator of x, and a bare `...x` is not a valid statement, so an empty
      // for-of loop keeps that iteration.
      // The loop variable gets a name that does not occur in x, so it cannot shadow anything x uses.
      final String innerText = innerExpression.getText();
      // Underscores are added until the name no longer occurs in the spread operand's text. For an
      // operand a_b the single "_" occurs, so the loop uses "__".
      String loopVariable = "_";
      while (innerText.contains(loopVariable)) loopVariable += "_";
      return createStatement(element, "for (let " + loopVariable + " of " + innerText + ") {}");
    }
    // The statement shape comes from parsing a placeholder "a;", whose expression is then replaced
    // by the kept expression's subtree rather than by reprinting its text.
    JSExpressionStatement statement = (JSExpressionStatement)createStatement(element, "a");
    JSExpression firstChild = Objects.requireNonNull(statement.getExpression());
    firstChild.replace(expression);
    return statement;
  }

  private static JSStatement createStatement(PsiElement element, String text) {
    // The element serves as parsing context, and the semicolon follows its code style, so the
    // inserted statement matches the surrounding file.
    var statement = JSChangeUtil.createStatementFromTextWithContext(text + JSCodeStyleSettings.getSemicolon(element), element);
    return (JSStatement)Objects.requireNonNull(statement).getPsi();
  }

  /**
   * Recurses through object property values and array elements, and treats anything else,
   * including spread elements, as a leaf. A property without a value reaches the null check and
   * adds nothing.
   */
  private static void collectSideEffects(final List<JSExpression> sideEffects, @Nullable final JSExpression expression) {
    if (expression == null) return;
    if (expression instanceof JSObjectLiteralExpression) {
      for (JSProperty property : ((JSObjectLiteralExpression)expression).getProperties()) {
        collectSideEffects(sideEffects, property.getValue());
      }
    }
    else if (expression instanceof JSArrayLiteralExpression) {
      for (JSExpression innerExpression : ((JSArrayLiteralExpression)expression).getExpressions()) {
        collectSideEffects(sideEffects, innerExpression);
      }
    }
    else {
      sideEffects.add(expression);
    }
  }

  /**
   * These flags are the same application-wide settings used by the parameter delegate, so changing
   * them here also changes them there.
   */
  @Override
  public boolean isToSearchInComments(PsiElement element) {
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS;
  }

  @Override
  public boolean isToSearchForTextOccurrences(PsiElement element) {
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA;
  }

  @Override
  public void setToSearchInComments(PsiElement element, boolean enabled) {
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS = enabled;
  }

  @Override
  public void setToSearchForTextOccurrences(PsiElement element, boolean enabled) {
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA = enabled;
  }
}
