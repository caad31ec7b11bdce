/*
 * Converts string concatenations, or single quoted literals, into ES6 template strings.
 * findSuitableExpression gathers the chain of binary expressions enclosing the element, falling
 * back to the injection host and then to an adjusted element. It lets
 * ES6ConvertToTemplateStringHelper test each candidate from the outermost inward, and replaces the
 * first valid one. If no concatenation qualifies, a lone quoted literal is rewritten instead, its
 * value escaped again for backtick quoting.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.refactoring.introduce.JSIntroducedExpressionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSStringConcatenationToES6TemplateHelper {

  @NotNull
  static String unquoteUnescapeEscape(@NotNull JSLiteralExpression e){
    // The literal's value is decoded from its source quoting and escaped again with '`' as the
    // quote character, so the text fits inside backticks.
    final String s = JSStringUtil.unquoteAndUnescapeStringLiteralValue(e.getText());
    final StringBuilder sb = new StringBuilder();
    JSStringUtil.escapeSimpleStringChars(s, '`', false, true, true , sb);
    return sb.toString();
  }

  public static @Nullable PsiElement findSuitableExpression(@NotNull PsiElement element){
    List<JSExpression> expressionList = findExpressionsList(element);
    // Fall back to the injection host of the element

    if (expressionList == null) {
      PsiLanguageInjectionHost host = InjectedLanguageUtil.findInjectionHost(element);
      if (host != null) {
        expressionList = findExpressionsList(host);
      }

      if (expressionList == null) {
        return tryLiteralVariant(element);
      }
    }

    // The list runs from the innermost expression outward; reversing it tries the widest
    // concatenation first, so for a + b + c the whole sum is converted, not just a + b.
    Collections.reverse(expressionList);
    for (JSExpression expression : expressionList) {
      final ES6ConvertToTemplateStringHelper helper = new ES6ConvertToTemplateStringHelper(expression);
      helper.process();
      if (helper.isValid()) {
        return replaceStringWithTemplate(expression, helper.convert());
      }
    }

    return tryLiteralVariant(element);
  }

  private static @Nullable PsiElement tryLiteralVariant(@NotNull PsiElement element) {
    if (element instanceof JSLiteralExpression && ((JSLiteralExpression)element).isQuotedLiteral()) {
      return replaceStringWithTemplate((JSLiteralExpression)element);
    }
    else if (element instanceof LeafPsiElement &&
             ((LeafPsiElement)element).getElementType() == JSTokenTypes.STRING_LITERAL &&
             element.getParent() instanceof JSLiteralExpression) {
             return replaceStringWithTemplate((JSLiteralExpression)element.getParent());
    }

    return null;
  }

  public static @Nullable List<JSExpression> findExpressionsList(@NotNull PsiElement element) {
    return findExpressionListImpl(element, true);
  }

  private static @Nullable List<JSExpression> findExpressionListImpl(@NotNull PsiElement element, boolean findFromAdjusted) {
    final List<JSExpression> list = new ArrayList<>();
    JSExpression last = null;
    while(true){
      // Each pass climbs from the parent of the last match, so the list collects binary-expression
      // ancestors from inner to outer.
      JSExpression parent = (JSExpression)PsiTreeUtil.findFirstParent(last == null ? element: last.getParent(), JSBinaryExpression.class::isInstance);
      if (parent == null) {
        if (last == null) {
          // With no binary ancestor, the search runs once more from the element adjusted at its
          // start offset; passing false stops any further retry.
          if (findFromAdjusted) {
            return findExpressionListImpl(JSIntroducedExpressionUtil.adjustElement(element.getTextRange().getStartOffset(), element), false);
          } else {
            return null;
          }
        }
        break;
      }
      list.add(parent);
      last = parent;
    }
    return list;
  }

  static PsiElement replaceStringWithTemplate(@NotNull JSLiteralExpression e){
    return replaceStringWithTemplate(e, "`" + unquoteUnescapeEscape(e) + "`");
  }

  static PsiElement replaceStringWithTemplate(@NotNull PsiElement e, @NotNull String str) {
    // The new text is parsed in the context of the element being replaced, and the element
    // returned by replace is the one now in the tree.
    final JSExpression newLE = JSChangeUtil.createExpressionPsiWithContext(str, e, JSExpression.class);
    assert newLE != null;
    return e.replace(newLE);
  }
}
