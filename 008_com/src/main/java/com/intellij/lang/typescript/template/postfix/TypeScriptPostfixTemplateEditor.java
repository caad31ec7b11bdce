/*
 * Provides the settings editor for user-defined TypeScript postfix templates. The conditions menu
 * offers two JavaScript expression conditions. createTemplate builds a
 * TypeScriptEditablePostfixTemplate from the editor's current state: the chosen conditions, the
 * template text and the topmost checkbox, together with the provider passed at construction.
 */
package com.intellij.lang.typescript.template.postfix;

import com.intellij.codeInsight.template.postfix.settings.PostfixTemplateEditorBase;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.template.postfix.JSTemplateExpressionCondition;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class TypeScriptPostfixTemplateEditor extends PostfixTemplateEditorBase<PostfixTemplateExpressionCondition<JSExpression>> {

    public TypeScriptPostfixTemplateEditor(@NotNull PostfixTemplateProvider provider) {
        super(provider, true);
    }

    @Override
    protected void fillConditions(@NotNull DefaultActionGroup group) {
        // Only these two conditions can be added from this group, and they are added to the menu
        // in this order.
        group.add(new AddConditionAction(this, new JSTemplateExpressionCondition.ArrayCondition()));
        group.add(new AddConditionAction(this, new JSTemplateExpressionCondition.NonVoidCondition()));
    }

    @NotNull
    @Override
    public PostfixTemplate createTemplate(@NotNull String templateId, @NotNull String templateName) {
        // A linked hash set keeps the list model's order and drops repeated conditions, so the
        // template receives each condition once, in the order the user sees them.
        Set<PostfixTemplateExpressionCondition<JSExpression>> conditions = ContainerUtil.newLinkedHashSet();
        ContainerUtil.addAll(conditions, myExpressionTypesListModel.elements());
        // The template body is read from the editor document at the moment of creation, so unsaved
        // typing in the editor is included.
        final String templateString = myTemplateEditor.getDocument().getText();
        boolean applyToTopmost = myApplyToTheTopmostJBCheckBox.isSelected();
        return new TypeScriptEditablePostfixTemplate(templateId, templateName, templateString, "", conditions, applyToTopmost, myProvider);
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        // This returned panel holds both the template editor and the condition list that
        // createTemplate reads.
        return myEditTemplateAndConditionsPanel;
    }
}
