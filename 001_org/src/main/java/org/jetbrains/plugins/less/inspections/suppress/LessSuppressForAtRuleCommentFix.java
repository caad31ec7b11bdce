package org.jetbrains.plugins.less.inspections.suppress;

import com.intellij.codeInspection.AbstractBatchSuppressByNoInspectionCommentFix;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suppresses the inspection by a comment before the at-rule.
 */
public class LessSuppressForAtRuleCommentFix extends AbstractBatchSuppressByNoInspectionCommentFix {
  public LessSuppressForAtRuleCommentFix(@NotNull String toolId) {
    // False: the tool id is added beside ids already suppressed in that comment.
    super(toolId, false);
    setText("Suppress for at-rule");
  }

  @Nullable
  @Override
  public PsiElement getContainer(PsiElement context) {
    // Null when no suppressible at-rule encloses the context.
    return LessSuppressionUtil.getSuppressibleAtRule(context);
  }
}
