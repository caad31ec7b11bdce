// Stand-in for the host IDE's platform: the "Parameter Info" action at the caret. Its popup is not shown here (no editor window);
// the start's parameter hints come from the languages' parameter info handlers directly.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class ShowParameterInfoHandler {
  /**
   * Empty here, unlike IntelliJ, which shows the parameter info popup.
   */
  public void invoke(Project project, Editor editor, PsiFile file) { }
}
