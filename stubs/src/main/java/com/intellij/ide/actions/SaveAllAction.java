// Stand-in for the host IDE's platform: the Save All action: writes every changed document to its file.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAwareAction;

public class SaveAllAction extends DumbAwareAction {
  public SaveAllAction() { super("Save All"); }

  @Override
  public void actionPerformed(AnActionEvent e) { FileDocumentManager.getInstance().saveAllDocuments(); }
}
