/*
 * Offers the postfix template "forof", which turns an expression into a for-of loop over it.
 * ARRAY_TYPE accepts an element only if it passes the default postfix filter, is one of four
 * expression kinds and resolves to an indexable valuable type. The selector picks the topmost such
 * expression, and only where the FOR_OF language feature is available. getTemplateString builds
 * the loop text with a declaration prefix, and setVariables fills $name$ from a variable-name
 * suggestion macro.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.macro.JSSuggestVariableNameMacro;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSForOfPostfixTemplate extends StringBasedPostfixTemplate {
  private static final Condition<PsiElement> ARRAY_TYPE = new Condition<>() {
    @Override
    public boolean value(final PsiElement element) {

      if (!JSPostfixTemplateUtils.DEFAULT_FILTER.value(element)) {
        return false;
      }

      // Only these four expression kinds pass, which is what makes the cast to JSExpression below
      // hold.
      if (!(element instanceof JSReferenceExpression) &&
          !(element instanceof JSArrayLiteralExpression) &&
          !(element instanceof JSCallExpression) &&
          !(element instanceof JSParenthesizedExpression)) {
        return false;
      }

      final JSType type = JSResolveUtil.getExpressionJSType((JSExpression)element);
      final JSType valuableType = JSTypeUtils.getValuableType(type);

      // A null valuable type rejects the element, as does a type that is not indexable.
      return valuableType != null && JSTypeUtils.isIndexableType(valuableType);
    }
  };

  public JSForOfPostfixTemplate() {
    super("forof", "for (let obj of expr)",
          JSPostfixTemplateUtils.selectorWithFeature(
            JSPostfixTemplateUtils.selectorTopmost(ARRAY_TYPE),
            JSLanguageFeature.FOR_OF, null));
  }

  @Override
  @Nullable
  public String getTemplateString(@NotNull final PsiElement element) {
    // If the prefix came back as let, the result is for (let $name$ of $expr$) with $END$ on its
    // own line inside the braces, where the caret ends.
    final String prefix = JSChangeUtil.getVariablePrefix(element);
    return "for (" + prefix + " $name$ of $expr$) {\n$END$\n}";
  }

  @Override
  public void setVariables(@NotNull final Template template,
                           @NotNull final PsiElement element) {
    // The same macro node serves as both the expression and the default value, and true makes the
    // template always stop on the name.
    final MacroCallNode name = new MacroCallNode(new JSSuggestVariableNameMacro());
    template.addVariable("name", name, name, true);
  }
}
