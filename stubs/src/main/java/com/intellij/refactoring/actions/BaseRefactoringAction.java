// Stand-in for the host IDE's platform: a refactoring action: enabled on an editor whose language at the caret it takes (and,
// unless it works in the editor only, on the selected elements it accepts); performed, its handler works on the editor's caret
// (else on the elements); the tree's changes are then written into the editor's document as at the end of a command.
package com.intellij.refactoring.actions;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.RefactoringActionHandler;

public abstract class BaseRefactoringAction extends AnAction {
  protected abstract boolean isAvailableInEditorOnly();

  protected abstract boolean isEnabledOnElements(PsiElement[] elements);

  /** The handler that does the refactoring for the data context: the one the action makes. */
  protected RefactoringActionHandler getHandler(DataContext dataContext) {
    return createHandler();
  }

  public abstract RefactoringActionHandler createHandler();

  protected boolean isAvailableForLanguage(Language language) {
    return true;
  }

  /** Whether the action works on the element at the editor's caret (the action decides; by default it does). */
  protected boolean isAvailableOnElementInEditorAndFile(PsiElement element, Editor editor, PsiFile file, DataContext context) {
    return true;
  }

  @Override
  public void update(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    boolean enabled;
    if (editor != null && file != null) {
      // the language in the editor: the one at the caret (this host has no injected fragments under the caret)
      enabled = isAvailableForLanguage(PsiUtilCore.getLanguageAtOffset(file, editor.getCaretModel().getOffset())) &&
                isAvailableOnElementInEditorAndFile(file.findElementAt(editor.getCaretModel().getOffset()), editor, file, e.getDataContext());
    }
    else {
      // Only the single PSI_ELEMENT is checked here, unlike the IDE, which takes the whole
      // selected array.
      enabled = !isAvailableInEditorOnly() && element != null && isAvailableForLanguage(element.getLanguage())
                && isEnabledOnElements(new PsiElement[]{element});
    }
    e.getPresentation().setEnabled(enabled && e.getProject() != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    DataContext context = e.getDataContext();
    RefactoringActionHandler handler = getHandler(context);
    if (handler == null) return;
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    if (editor != null && file != null) {
      // Only this editor's document is committed here; the IDE commits all documents first.
      PsiDocumentManager.getInstance(e.getProject()).commitDocument(editor.getDocument());
      handler.invoke(e.getProject(), editor, file, context);
      InlineAction.syncDocument(editor);
    }
    else {
      PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
      if (element != null) handler.invoke(e.getProject(), new PsiElement[]{element}, context);
    }
  }
}
