// Stand-in for the host IDE's platform: the editor of a user-defined postfix template: the template text's editor, the list of
// expression conditions (filled by the "add condition" actions) and the "apply to the topmost expression" check box.
package com.intellij.codeInsight.template.postfix.settings;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.ui.components.JBCheckBox;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

public abstract class PostfixTemplateEditorBase<Condition extends PostfixTemplateExpressionCondition> {
  protected final PostfixTemplateProvider myProvider;
  protected final Editor myTemplateEditor;
  protected final DefaultListModel<Condition> myExpressionTypesListModel = new DefaultListModel<>();
  protected final JBCheckBox myApplyToTheTopmostJBCheckBox = new JBCheckBox("Apply to the topmost expression");
  protected final JPanel myEditTemplateAndConditionsPanel = new JPanel(new BorderLayout());
  private final DefaultActionGroup myAddConditionActions = new DefaultActionGroup();

  public PostfixTemplateEditorBase(PostfixTemplateProvider provider, boolean showExpressionTypes) {
    myProvider = provider;
    myTemplateEditor = new EditorImpl(new DocumentImpl(""), null);
    if (showExpressionTypes) {
      JPanel conditions = new JPanel(new BorderLayout());
      conditions.add(new JList<>(myExpressionTypesListModel), BorderLayout.CENTER);
      conditions.add(myApplyToTheTopmostJBCheckBox, BorderLayout.SOUTH);
      myEditTemplateAndConditionsPanel.add(conditions, BorderLayout.NORTH);
      fillConditions(myAddConditionActions);
    }
    myEditTemplateAndConditionsPanel.add(myTemplateEditor.getComponent(), BorderLayout.CENTER);
  }

  /** Adds the actions that add a condition to the list. */
  protected void fillConditions(DefaultActionGroup group) {
  }

  /** The template made of the editor's text and conditions. */
  public abstract PostfixTemplate createTemplate(String templateId, String templateName);

  public abstract JComponent getComponent();

  /** Adds its condition to the editor's list (once). */
  protected static class AddConditionAction<C extends PostfixTemplateExpressionCondition> extends DumbAwareAction {
    private final PostfixTemplateEditorBase<C> myEditor;
    private final C myCondition;

    public AddConditionAction(PostfixTemplateEditorBase<C> editor, C condition) {
      super(condition.getPresentableName());
      myEditor = editor;
      myCondition = condition;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      if (!myEditor.myExpressionTypesListModel.contains(myCondition)) myEditor.myExpressionTypesListModel.addElement(myCondition);
    }
  }
}
