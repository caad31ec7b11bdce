/*
 * Injects a language into a JavaScript string literal, or a concatenation of literals, when a
 * language comment is attached to it. The comment gives the language id and an optional prefix and
 * suffix. Each literal part of the concatenation becomes an injection place. Extra editor support,
 * such as the interpolation error filter and the reformat flag, is registered only when at least
 * one place was produced.
 */
package com.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.lang.javascript.JSInjectionController;
import com.intellij.lang.javascript.StringInterpolationErrorFilter;
import com.intellij.lang.javascript.inject.JSFormattableInjectionUtil;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.List;

import org.intellij.plugins.intelliLang.inject.InjectedLanguage;
import org.intellij.plugins.intelliLang.inject.InjectorUtils;
import org.jetbrains.annotations.NotNull;

public class JSCommentInjector extends JSInjectorBase {

  @Override
  protected void doInject(@NotNull final MultiHostRegistrar registrar, @NotNull PsiLanguageInjectionHost expression) {
    // The comment belongs to the outermost element of a concatenation, not to the single literal
    // being processed, so the search starts from the top element.
    PsiElement topLiteral = JSInjectionController.getTopElement(expression);

    // find comment
    final JSLanguageInjectionSupport support = JSLanguageInjectionSupport.getInstance();
    final JSInjection injection = support.findCommentInjection(topLiteral, null);
    if (injection == null) return;
    // A comment naming an unknown language id makes this a no-op.
    final Language language = InjectedLanguage.findLanguageById(injection.getInjectedLanguageId());
    if (language == null) return;

    List<JSLiteralExpression> parts = JSInjectionController.getConcatenationParts(topLiteral);
    // The prefix and suffix are passed once for the whole concatenation, not once per part.
    List<JSInjectionController.PlaceInfo> places = JSInjectionController.concatenationAwareInject(registrar, language, parts, expression, injection.getPrefix(), injection.getSuffix());
    if (!places.isEmpty()) {
      InjectorUtils.registerSupport(support, true, expression, language);
      StringInterpolationErrorFilter.register(places, language);
      // The host is marked reformattable only when the comment allows formatting. A `format=false`
      // comment leaves the injected code as written.
      if (injection.canReformat()) {
        JSFormattableInjectionUtil.setReformattableInjection(expression, language);
      }
    }
  }
}
