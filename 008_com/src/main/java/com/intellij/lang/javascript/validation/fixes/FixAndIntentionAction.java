/*
 * A base for actions that serve both as inspection quick fixes and as editor intentions, keeping
 * the target element behind a smart pointer so it can be found again after edits. Subclasses
 * implement applyFix. The quick-fix path passes the descriptor's element with a null file and
 * editor. The intention path resolves the pointer, makes the file writable, then passes the
 * element's containing file and the editor. A pointer must be set through registerElementRefForFix
 * or sharePointer before invoke runs.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FixAndIntentionAction implements LocalQuickFix, IntentionAction {
  /**
   * Several actions can hold the same pointer object through sharePointer.
   */
  protected SmartPsiElementPointer myElementPointer;

  public final void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // File and editor are passed as null, so applyFix implementations must handle both being
    // absent.
    applyFix(project, descriptor.getPsiElement(), null, null);
  }

  @NotNull
  public String getFamilyName() {
    return getName();
  }

  @NotNull
  public final String getText() {
    return getName();
  }

  public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // The action is unavailable when no pointer was registered or the element no longer resolves.
    PsiElement element = myElementPointer == null ? null : myElementPointer.getElement();
    if (element == null) return false;
    return isAvailable(project, element, editor, file);
  }

  /**
   * Returning false means invoke is not wrapped in a write action, so subclasses must obtain one
   * themselves before modifying anything.
   */
  public boolean startInWriteAction() {
    return false;
  }

  protected abstract void applyFix(Project project, PsiElement element, PsiFile file, Editor editor);

  protected boolean isAvailable(Project project, PsiElement element, Editor editor, PsiFile file) {
    return true;
  }

  public final void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    assert myElementPointer != null;
    // Stops without changes if the file cannot be made writable.
    if(!FileModificationService.getInstance().prepareFileForWrite(file)) return;
    PsiElement element = myElementPointer.getElement();
    if (element == null) return;
    applyFix(project, element, element.getContainingFile(), editor);
  }

  @Nullable
  public SmartPsiElementPointer registerElementRefForFix(@NotNull PsiElement nameIdentifier, @Nullable SmartPsiElementPointer providedPointer) {
    // The first registration wins; later calls return the provided pointer unchanged, which may be
    // null.
    if (myElementPointer != null) {
      return providedPointer;
    }

    // A newly created pointer is returned so the caller can pass it on to other fixes for the same
    // element.
    if (providedPointer == null) {
      providedPointer = SmartPointerManager.getInstance(nameIdentifier.getProject()).createSmartPsiElementPointer(nameIdentifier);
    }
    myElementPointer = providedPointer;
    return providedPointer;
  }

  public void sharePointer(@NotNull FixAndIntentionAction action) {
    myElementPointer = action.myElementPointer;
  }
}
