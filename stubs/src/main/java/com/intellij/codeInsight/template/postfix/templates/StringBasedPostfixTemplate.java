// Stand-in for the host IDE's platform: a postfix template given as live template text: $expr$ is the expression's text, the
// template's own variables come from setVariables; started over the expression, which it replaces.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public abstract class StringBasedPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  protected StringBasedPostfixTemplate(String name, String example, PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
  }

  public abstract String getTemplateString(PsiElement element);

  public void setVariables(Template template, PsiElement element) {
  }

  @Override
  protected void expandForChooseExpression(PsiElement expression, Editor editor) {
    String templateString = getTemplateString(expression);
    if (templateString == null) return;
    // This template is never set to reformat, while the platform reformats the expanded text by
    // default.
    TemplateImpl template = new TemplateImpl("", templateString, "postfixTemplates");
    template.addVariable("expr", new ConstantNode(expression.getText()), null, false);
    setVariables(template, expression);
    editor.getSelectionModel().setSelection(expression.getTextRange().getStartOffset(), expression.getTextRange().getEndOffset());
    editor.getCaretModel().moveToOffset(expression.getTextRange().getStartOffset());
    TemplateManager.getInstance(expression.getProject()).startTemplateInSelection(editor, template);
    editor.getSelectionModel().removeSelection();
  }
}
