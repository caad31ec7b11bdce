// Stand-in for the host IDE's platform: the action that starts a live template in an editor: in place of the selection (whose text
// is the template's $SELECTION$) where there is one, else at the caret.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;

import java.util.Set;

public class InvokeTemplateAction {
  private final TemplateImpl myTemplate;
  private final Editor myEditor;
  private final Project myProject;

  /**
   * usedMnemonics is ignored here; the platform picks the action's menu mnemonic from it.
   */
  public InvokeTemplateAction(TemplateImpl template, Editor editor, Project project, Set<Character> usedMnemonics) {
    myTemplate = template;
    myEditor = editor;
    myProject = project;
  }

  public void perform() {
    SelectionModel selection = myEditor.getSelectionModel();
    TemplateManager manager = TemplateManager.getInstance(myProject);
    if (selection.hasSelection()) {
      manager.startTemplateInSelection(myEditor, myTemplate);
      selection.removeSelection();
    }
    else {
      manager.startTemplate(myEditor, myTemplate);
    }
  }
}
