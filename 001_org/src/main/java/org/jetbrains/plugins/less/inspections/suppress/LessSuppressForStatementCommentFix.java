package org.jetbrains.plugins.less.inspections.suppress;

import com.intellij.codeInspection.AbstractBatchSuppressByNoInspectionCommentFix;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suppresses the inspection by a comment before the statement.
 */
public class LessSuppressForStatementCommentFix extends AbstractBatchSuppressByNoInspectionCommentFix {
  public LessSuppressForStatementCommentFix(@NotNull String toolId) {
    // False: the tool id is added beside ids already suppressed in that comment.
    super(toolId, false);
    setText("Suppress for statement");
  }

  @Nullable
  @Override
  public PsiElement getContainer(PsiElement context) {
    // Null when no suppressible statement encloses the context.
    return LessSuppressionUtil.getSuppressibleStatement(context);
  }
}
