// Stand-in for the host IDE's platform: an editor action of code insight: enabled where there is a project, an editor and its
// file; performed, it hands them to its handler (in a write command when the handler asks for one).
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class CodeInsightAction extends AnAction {
  protected abstract CodeInsightActionHandler getHandler();

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && e.getData(CommonDataKeys.EDITOR) != null &&
                                   e.getData(CommonDataKeys.PSI_FILE) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    if (project == null || editor == null || file == null) return;
    CodeInsightActionHandler handler = getHandler();
    if (handler.startInWriteAction()) {
      WriteCommandAction.runWriteCommandAction(project, () -> handler.invoke(project, editor, file));
    }
    else {
      // No command here; the platform still wraps the handler in one, without write action.
      handler.invoke(project, editor, file);
    }
  }
}
