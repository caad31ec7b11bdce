package org.jetbrains.plugins.less.inspections.suppress;

import com.intellij.codeInspection.AbstractBatchSuppressByNoInspectionCommentFix;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Suppresses all inspections by a comment before the mixin.
 */
public class LessSuppressAllForMixinCommentFix extends AbstractBatchSuppressByNoInspectionCommentFix {
  public LessSuppressAllForMixinCommentFix() {
    // With the ALL id, the comment replaces ids already suppressed there instead of adding to
    // them.
    super(SuppressionUtil.ALL, true);
    setText("Suppress all inspections for mixin");
  }

  @Nullable
  @Override
  public PsiElement getContainer(PsiElement context) {
    // Null when no suppressible mixin encloses the context.
    return LessSuppressionUtil.getSuppressibleMixin(context);
  }
}
