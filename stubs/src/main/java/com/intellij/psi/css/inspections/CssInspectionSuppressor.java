// Stand-in for the host IDE's CSS plug-in: turns an inspection off in style sheets (and their dialects) by a "noinspection" comment
// right before the declaration or the ruleset around the place, and offers the fixes that put such a comment there.
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.AbstractBatchSuppressByNoInspectionCommentFix;
import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.util.PsiTreeUtil;

public class CssInspectionSuppressor implements InspectionSuppressor {
  @Override
  public boolean isSuppressedFor(PsiElement element, String toolId) {
    return SuppressionUtil.getStatementToolSuppressedIn(element, toolId, CssDeclaration.class) != null
           || SuppressionUtil.getStatementToolSuppressedIn(element, toolId, CssRuleset.class) != null;
  }

  @Override
  public SuppressQuickFix[] getSuppressActions(PsiElement element, String toolId) {
    return new SuppressQuickFix[]{suppressFor(toolId, "declaration", CssDeclaration.class), suppressFor(toolId, "ruleset", CssRuleset.class)};
  }

  private static SuppressQuickFix suppressFor(String toolId, String containerName, Class<? extends PsiElement> containerClass) {
    return new AbstractBatchSuppressByNoInspectionCommentFix(toolId, false) {
      {
        setText("Suppress for " + containerName);
      }

      @Override
      public PsiElement getContainer(PsiElement context) { return PsiTreeUtil.getNonStrictParentOfType(context, containerClass); }
    };
  }
}
