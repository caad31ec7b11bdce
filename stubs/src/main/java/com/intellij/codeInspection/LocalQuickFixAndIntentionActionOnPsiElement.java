// Stand-in for the host IDE's platform: a quick fix bound to its elements that is also offered as an action at the caret, where it
// runs with the editor.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class LocalQuickFixAndIntentionActionOnPsiElement extends LocalQuickFixOnPsiElement implements IntentionAction {
  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement startElement, PsiElement endElement) {
    super(startElement, endElement);
  }

  public abstract void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement);

  @Override
  public final void invoke(Project project, PsiFile file, PsiElement startElement, PsiElement endElement) {
    invoke(project, file, null, startElement, endElement);
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    PsiElement start = getStartElement(), end = getEndElement();
    return start != null && end != null && start.isValid() && isAvailable(project, start.getContainingFile(), start, end);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    PsiElement start = getStartElement(), end = getEndElement();
    if (start == null || end == null) return;
    invoke(project, start.getContainingFile(), editor, start, end);
  }
}
