// Stand-in for the host IDE's platform: picks the expressions a postfix template may apply to at a place (the first is taken when
// there are several: headless, the choice is the first).
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

import java.util.List;

public interface PostfixTemplateExpressionSelector {
  default boolean hasExpression(PsiElement context, Document copyDocument, int newOffset) {
    return !getExpressions(context, copyDocument, newOffset).isEmpty();
  }

  List<PsiElement> getExpressions(PsiElement context, Document document, int offset);
}
