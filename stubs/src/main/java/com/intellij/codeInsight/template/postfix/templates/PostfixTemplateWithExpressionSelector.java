// Stand-in for the host IDE's platform: a postfix template over an expression its selector picks (the first of several).
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import java.util.List;

public abstract class PostfixTemplateWithExpressionSelector extends PostfixTemplate {
  private final PostfixTemplateExpressionSelector mySelector;

  protected PostfixTemplateWithExpressionSelector(String name, String example, PostfixTemplateExpressionSelector selector) {
    super(name, example);
    mySelector = selector;
  }

  @Override
  public boolean isApplicable(PsiElement context, Document copyDocument, int newOffset) {
    return mySelector.hasExpression(context, copyDocument, newOffset);
  }

  @Override
  public final void expand(PsiElement context, Editor editor) {
    List<PsiElement> expressions = mySelector.getExpressions(context, editor.getDocument(), editor.getCaretModel().getOffset());
    if (expressions.isEmpty()) return;
    prepareAndExpandForChooseExpression(expressions.get(0), editor);
  }

  protected void prepareAndExpandForChooseExpression(PsiElement expression, Editor editor) {
    expandForChooseExpression(expression, editor);
  }

  protected abstract void expandForChooseExpression(PsiElement expression, Editor editor);
}
