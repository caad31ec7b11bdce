// Stand-in for the host IDE's platform: Refactor | Safe Delete (action SafeDelete) on what the caret points at.
package com.intellij.refactoring.actions;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringSettings;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessor;
import com.intellij.refactoring.util.CommonRefactoringUtil;

public class SafeDeleteAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && e.getProject() != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiDocumentManager.getInstance(e.getProject()).commitDocument(editor.getDocument());
    PsiElement element = TargetElementUtil.findTargetElement(editor);
    if (element == null) {
      CommonRefactoringUtil.showErrorHint(e.getProject(), editor, "Cannot perform refactoring.", "Safe Delete", null);
      return;
    }
    // No options dialog is shown here; the remembered settings are used as they stand, where the
    // IDE asks.
    RefactoringSettings settings = RefactoringSettings.getInstance();
    SafeDeleteProcessor.createInstance(e.getProject(), null, new PsiElement[]{element}, settings.SAFE_DELETE_SEARCH_IN_COMMENTS,
                                       settings.SAFE_DELETE_SEARCH_IN_NON_JAVA).run();
    InlineAction.syncDocument(editor);
  }
}
