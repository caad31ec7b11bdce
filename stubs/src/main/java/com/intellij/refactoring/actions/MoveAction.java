// Stand-in for the host IDE's platform: Refactor | Move (action Move): the registered move handlers (refactoring.moveHandler) are
// asked in turn with the element at the caret, and from it up through its parents, until one moves it. As the host does at the
// end of a command, the trees' changes are written into the files' documents.
package com.intellij.refactoring.actions;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.move.MoveHandlerDelegate;
import com.intellij.refactoring.util.CommonRefactoringUtil;

public class MoveAction extends AnAction {
  private static final ExtensionPointName<MoveHandlerDelegate> HANDLERS = ExtensionPointName.create("com.intellij.refactoring.moveHandler");

  @Override
  public void update(AnActionEvent e) {
    // Enabled with any editor here; the IDE checks that some move handler can take the element.
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && e.getProject() != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiDocumentManager.getInstance(e.getProject()).commitDocument(editor.getDocument());
    PsiFile file = PsiDocumentManager.getInstance(e.getProject()).getPsiFile(editor.getDocument());
    PsiReference reference = TargetElementUtil.findReference(editor);
    PsiElement target = TargetElementUtil.findTargetElement(editor);
    PsiElement start = target != null ? target : file == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
    for (PsiElement element = start; element != null && !(element instanceof PsiFile); element = element.getParent()) {
      for (MoveHandlerDelegate handler : HANDLERS.getExtensionList()) {
        if (handler.tryToMove(element, e.getProject(), e.getDataContext(), reference, editor)) {
          syncDocuments(e.getProject());
          return;
        }
      }
    }
    CommonRefactoringUtil.showErrorHint(e.getProject(), editor, "Cannot perform refactoring.", "Move", null);
  }

  private static void syncDocuments(com.intellij.openapi.project.Project project) {
    for (PsiFile file : ((com.intellij.psi.impl.PsiManagerImpl)com.intellij.psi.PsiManager.getInstance(project)).getLoadedFiles()) {
      if (!file.isValid() || file.getVirtualFile() == null) continue;
      com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
      if (document != null && !file.getText().equals(document.getText())) {
        com.intellij.openapi.application.ApplicationManager.getApplication().runWriteAction(() -> document.setText(file.getText()));
      }
    }
  }
}
