// Stand-in for the host IDE's platform: a condition a user-defined (editable) postfix template sets on the expressions it takes.
package com.intellij.codeInsight.template.postfix.templates.editable;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PostfixTemplateExpressionCondition<T extends PsiElement> extends Condition<T> {
  /** The condition's name in the editor's list. */
  String getPresentableName();

  /** The condition's id (kept with the template). */
  String getId();
}
