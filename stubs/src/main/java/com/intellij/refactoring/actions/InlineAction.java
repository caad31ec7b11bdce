// Stand-in for the host IDE's platform: Refactor | Inline (action Inline): the first registered inlineActionHandler that is
// enabled for the language of what the caret points at and can inline it does the work.
package com.intellij.refactoring.actions;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.util.CommonRefactoringUtil;

public class InlineAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    // Enabled with any editor here; the IDE enables it only where some inline handler applies.
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && e.getProject() != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiDocumentManager.getInstance(e.getProject()).commitDocument(editor.getDocument());
    PsiElement element = TargetElementUtil.findTargetElement(editor);
    if (element != null) {
      for (InlineActionHandler handler : InlineActionHandler.EP_NAME.getExtensionList()) {
        if (handler.isEnabledForLanguage(element.getLanguage()) && handler.canInlineElement(element)) {
          handler.inlineElement(e.getProject(), editor, element);
          syncDocument(editor);
          return;
        }
      }
    }
    CommonRefactoringUtil.showErrorHint(e.getProject(), editor, "Cannot perform refactoring.", "Inline", null);
  }

  /** As the host does at the end of a command: the tree's changes are written into the editor's document. */
  static void syncDocument(Editor editor) {
    com.intellij.psi.PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
    if (file != null && !file.getText().equals(editor.getDocument().getText())) {
      com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(() -> editor.getDocument().setText(file.getText()));
    }
  }
}
