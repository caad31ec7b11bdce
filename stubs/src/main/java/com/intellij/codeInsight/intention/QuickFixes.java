// Stand-in for the host IDE's platform: shared quick fixes: the empty one, offered nowhere and changing nothing.
package com.intellij.codeInsight.intention;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public final class QuickFixes {
  private QuickFixes() { }

  public static final EmptyFix EMPTY_FIX = new EmptyFix();

  public static final class EmptyFix implements LocalQuickFix, IntentionAction {
    private EmptyFix() { }

    @Override public String getText() { return getFamilyName(); }
    @Override public String getFamilyName() { return ""; }
    @Override public boolean isAvailable(Project project, Editor editor, PsiFile file) { return false; }
    @Override public void invoke(Project project, Editor editor, PsiFile file) { }
    @Override public void applyFix(Project project, ProblemDescriptor descriptor) { }
  }
}
