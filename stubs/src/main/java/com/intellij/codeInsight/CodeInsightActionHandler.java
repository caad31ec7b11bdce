// Stand-in for the host IDE's platform: what an editor action of code insight does with the project, the editor and its file.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface CodeInsightActionHandler {
  void invoke(Project project, Editor editor, PsiFile file);

  /** Whether it runs in a write command. */
  default boolean startInWriteAction() {
    return true;
  }
}
