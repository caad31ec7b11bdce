/*
 * Decides whether an inspection, named by its tool id, is suppressed at an element by looking for
 * suppression comments on enclosing one-line statements, LESS statements, rulesets and block
 * at-rules. It also supplies the quick fixes that add such comments. isSuppressedFor runs five
 * checks inside a read action. Each check delegates to getStatementToolSuppressedIn, which walks
 * outward through every ancestor of one class. The public getSuppressible* helpers locate the
 * element that a suppression comment would attach to.
 */
package org.jetbrains.plugins.less.inspections.suppress;

import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssAtRule;
import com.intellij.psi.css.CssOneLineStatement;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.LessParameter;
import org.jetbrains.plugins.less.psi.LessRuleset;
import org.jetbrains.plugins.less.psi.LessStatement;

public class LessSuppressionUtil {
  /**
   * @param element this element and its enclosing statements are checked.
   */
  public static boolean isSuppressedFor(@Nullable final PsiElement element, @NotNull final String toolId) {
    // A missing element counts as suppressed, so nothing is reported for it.
    if (element == null) return true;

    // PSI is read only under a read action. The checks short-circuit, so the first container kind
    // that carries a matching comment decides, and any match gives true.
    return ReadAction.compute(() -> {
      if (getSuppressedInCssStatement(element, toolId) != null) {
        return true;
      }
      if (getSuppressedInLessStatement(element, toolId) != null) {
        return true;
      }
      if (getSuppressedInCssRuleset(element, toolId) != null) {
        return true;
      }
      if (getSuppressedInLessRuleset(element, toolId) != null) {
        return true;
      }
      return getSuppressedInBlockAtRule(element, toolId) != null;
    });
  }

  @Nullable
  public static PsiElement getSuppressibleStatement(@Nullable final PsiElement context) {
    // Takes the outermost enclosing one-line statement rather than the nearest. If that statement
    // sits directly inside a LessParameter, null is returned and no statement-level target is
    // offered.
    final PsiElement suppressibleStatement = PsiTreeUtil.getTopmostParentOfType(context, CssOneLineStatement.class);
    return suppressibleStatement != null && suppressibleStatement.getParent() instanceof LessParameter ? null : suppressibleStatement;
  }

  @Nullable
  public static PsiElement getSuppressibleCssRuleset(@Nullable final PsiElement context) {
    // Non-strict lookup, so a ruleset passed in as context is returned itself.
    return PsiTreeUtil.getNonStrictParentOfType(context, CssRuleset.class);
  }

  @Nullable
  public static PsiElement getSuppressibleMixin(@Nullable final PsiElement context) {
    return PsiTreeUtil.getNonStrictParentOfType(context, LESSMixin.class);
  }

  @Nullable
  public static PsiElement getSuppressibleAtRule(@Nullable final PsiElement context) {
    return PsiTreeUtil.getNonStrictParentOfType(context, CssAtRule.class);
  }

  @Nullable
  private static PsiElement getSuppressedInLessStatement(@NotNull PsiElement element, @NotNull String ID) {
    return getStatementToolSuppressedIn(element, ID, LessStatement.class);
  }

  @Nullable
  private static PsiElement getSuppressedInCssStatement(@NotNull PsiElement element, @NotNull String ID) {
    return getStatementToolSuppressedIn(element, ID, CssOneLineStatement.class);
  }

  @Nullable
  private static PsiElement getSuppressedInLessRuleset(@NotNull PsiElement element, @NotNull String ID) {
    return getStatementToolSuppressedIn(element, ID, LessRuleset.class);
  }

  @Nullable
  private static PsiElement getSuppressedInCssRuleset(@NotNull PsiElement element, @NotNull String ID) {
    return getStatementToolSuppressedIn(element, ID, CssRuleset.class);
  }

  @Nullable
  private static PsiElement getSuppressedInBlockAtRule(@NotNull PsiElement element, @NotNull String ID) {
    return getStatementToolSuppressedIn(element, ID, CssAtRule.class);
  }

  @Nullable
  private static PsiElement getStatementToolSuppressedIn(@NotNull PsiElement element, @NotNull String ID, @NotNull Class<? extends PsiElement> statementClass) {
    // The search starts non-strictly, so the element itself is tested if it already has the
    // requested class. It then moves to strict parents, which guarantees that each step goes up
    // the tree and that the loop ends at the root. The innermost container with a matching comment
    // is the one returned.
    PsiElement parent = PsiTreeUtil.getNonStrictParentOfType(element, statementClass);
    while (parent != null) {
      // SuppressionUtil checks whether this particular container carries a suppression comment for
      // ID. Outer containers are only looked at if this one has none.
      PsiElement container = SuppressionUtil.getStatementToolSuppressedIn(parent, ID, statementClass);
      if (container != null) {
        return container;
      }
      parent = PsiTreeUtil.getParentOfType(parent, statementClass, true);
    }
    return null;
  }

  @NotNull
  public static SuppressQuickFix[] getSuppressActions(@NotNull String toolId) {
    // The first four fixes are bound to the tool id, while the three suppress-all fixes take none.
    // A fresh array is built on every call.
    SuppressQuickFix[] result = {new LessSuppressForStatementCommentFix(toolId),
      new LessSuppressForRulesetCommentFix(toolId),
      new LessSuppressForMixinCommentFix(toolId),
      new LessSuppressForAtRuleCommentFix(toolId),
      new LessSuppressAllForRulesetCommentFix(),
      new LessSuppressAllForMixinCommentFix(),
      new LessSuppressAllForAtRuleCommentFix()
    };
    return result;
  }
}
