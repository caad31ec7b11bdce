package com.intellij.lang.typescript.template.postfix;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.template.postfix.JSPostfixTemplateUtils;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A user-defined TypeScript postfix template (made in {@link TypeScriptPostfixTemplateEditor}): its text, in which $EXPR$ is the
 * expression, replaces the expression that ends where the key was typed and passes every condition (the topmost one when asked).
 */
public class TypeScriptEditablePostfixTemplate extends StringBasedPostfixTemplate {
  private final String myTemplateText;

  public TypeScriptEditablePostfixTemplate(@NotNull String templateId,
                                           @NotNull String templateName,
                                           @NotNull String templateText,
                                           @NotNull String example,
                                           @NotNull Set<PostfixTemplateExpressionCondition<JSExpression>> expressionConditions,
                                           boolean useTopmostExpression,
                                           @NotNull PostfixTemplateProvider provider) {
    // Both selectors use the same condition. The topmost one offers only the outermost match; the
    // other offers every match ending at the caret offset.
    super(templateName, example, useTopmostExpression
                                 ? JSPostfixTemplateUtils.selectorTopmost(condition(expressionConditions))
                                 : JSPostfixTemplateUtils.selectorAllExpressionsWithCurrentOffset(condition(expressionConditions)));
    myTemplateText = templateText;
  }

  private static Condition<PsiElement> condition(@NotNull Set<PostfixTemplateExpressionCondition<JSExpression>> conditions) {
    // && short-circuits, so the conditions only see elements that DEFAULT_FILTER passed. Each
    // condition casts the element to JSExpression. An empty condition set matches every such
    // element, because allMatch on an empty stream is true.
    return element -> JSPostfixTemplateUtils.DEFAULT_FILTER.value(element) &&
                      conditions.stream().allMatch(condition -> condition.value((JSExpression)element));
  }

  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    return myTemplateText;
  }

  @Override
  public void setVariables(@NotNull Template template, @NotNull PsiElement element) {
    // The expression's text fills $EXPR$ as a fixed value. Passing false for always-stop means the
    // caret does not stop on it when the template expands.
    template.addVariable("EXPR", new ConstantNode(element.getText()), null, false);
  }
}
