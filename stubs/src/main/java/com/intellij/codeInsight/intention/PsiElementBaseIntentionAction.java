// Stand-in for the host IDE's platform: an action offered for the element at the caret: the leaf the caret is in, else (at the end
// of a token) the one just before it.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

public abstract class PsiElementBaseIntentionAction implements IntentionAction {
  private String myText = "";

  @Override
  public String getText() { return myText; }

  protected void setText(String text) { myText = text; }

  public abstract boolean isAvailable(Project project, Editor editor, PsiElement element);

  public abstract void invoke(Project project, Editor editor, PsiElement element) throws IncorrectOperationException;

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    if (editor == null || file == null) return false;
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if (element != null && isAvailable(project, editor, element)) return true;
    PsiElement before = offset > 0 ? file.findElementAt(offset - 1) : null;
    return before != null && before != element && isAvailable(project, editor, before);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if (element == null || !isAvailable(project, editor, element)) element = offset > 0 ? file.findElementAt(offset - 1) : null;
    if (element != null) invoke(project, editor, element);
  }
}
