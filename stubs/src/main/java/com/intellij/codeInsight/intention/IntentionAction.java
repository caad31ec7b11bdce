// Stand-in for the host IDE's platform: an action offered at the caret (Alt+Enter): shown by its text while it is available there,
// and run on the file in the editor.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

public interface IntentionAction {
  IntentionAction[] EMPTY_ARRAY = new IntentionAction[0];

  /** The text shown in the list of actions at the caret. */
  String getText();

  /** The name of the kind of action (for the settings). */
  String getFamilyName();

  boolean isAvailable(Project project, Editor editor, PsiFile file);

  void invoke(Project project, Editor editor, PsiFile file) throws IncorrectOperationException;

  /** Whether the host runs invoke inside a write action. */
  default boolean startInWriteAction() { return true; }

  /** The element that must be writable for the action to run. */
  default PsiElement getElementToMakeWritable(PsiFile currentFile) { return currentFile; }
}
