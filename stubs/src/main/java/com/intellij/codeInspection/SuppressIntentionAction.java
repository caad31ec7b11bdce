// Stand-in for the host IDE's platform: an action that suppresses a problem for the element at the caret (the leaf the caret is
// in, else the one just before it).
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

public abstract class SuppressIntentionAction implements IntentionAction {
  public abstract boolean isAvailable(Project project, Editor editor, PsiElement element);

  public abstract void invoke(Project project, Editor editor, PsiElement element) throws IncorrectOperationException;

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    PsiElement element = getElement(editor, file);
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PsiElement element = getElement(editor, file);
    if (element != null) invoke(project, editor, element);
  }

  private static PsiElement getElement(Editor editor, PsiFile file) {
    if (editor == null || file == null) return null;
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    return element != null || offset == 0 ? element : file.findElementAt(offset - 1);
  }
}
