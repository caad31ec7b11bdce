// Stand-in for the host IDE's platform: one way of Code | Surround With (its text in the list, where it applies, what it does).
package com.intellij.lang.surroundWith;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface Surrounder {
  String getTemplateDescription();

  boolean isApplicable(PsiElement[] elements);

  /** Surrounds the elements; the range to select afterwards, or null to leave the caret where it is. */
  TextRange surroundElements(Project project, Editor editor, PsiElement[] elements);
}
