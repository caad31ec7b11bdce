// Stand-in for the host IDE's platform: the Save Document action: writes the editor's document to its file.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAwareAction;

public class SaveDocumentAction extends DumbAwareAction {
  public SaveDocumentAction() { super("Save Document"); }

  @Override
  public void update(AnActionEvent e) { e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null); }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor != null) FileDocumentManager.getInstance().saveDocument(editor.getDocument());
  }
}
