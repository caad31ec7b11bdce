/*
 * Applies the project's configured JavaScript injections to a string literal host. Every
 * configured injection that accepts the host is applied in turn, so more than one language can be
 * injected into the same literal. Unlike comment-based injection, each match always marks the host
 * as reformattable and registers support without checking how many places were produced.
 */
package com.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.lang.javascript.JSInjectionController;
import com.intellij.lang.javascript.StringInterpolationErrorFilter;
import com.intellij.lang.javascript.inject.JSFormattableInjectionUtil;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.List;

import org.intellij.plugins.intelliLang.Configuration;
import org.intellij.plugins.intelliLang.inject.InjectedLanguage;
import org.intellij.plugins.intelliLang.inject.InjectorUtils;
import org.intellij.plugins.intelliLang.inject.LanguageInjectionSupport;
import org.intellij.plugins.intelliLang.inject.config.BaseInjection;
import org.jetbrains.annotations.NotNull;

public final class JSConfigurationInjector extends JSInjectorBase {
  @Override
  public void doInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiLanguageInjectionHost host) {
    LanguageInjectionSupport support = JSLanguageInjectionSupport.getInstance();
    Configuration configuration = Configuration.getProjectInstance(host.getProject());

    // Only injections stored under this support's id are considered.
    for (BaseInjection injection : configuration.getInjections(support.getId())) {
      if (injection.acceptsPsiElement(host)) {
        Language language = InjectedLanguage.findLanguageById(injection.getInjectedLanguageId());
        // A configured injection whose language is not available is skipped, and the loop moves on
        // to the next one.
        if (language == null) continue;

        List<JSInjectionController.PlaceInfo> info = JSInjectionController
          .injectInQuotedLiteral(registrar, language, (JSLiteralExpression)host, injection.getPrefix(), injection.getSuffix());
        InjectorUtils.registerSupport(support, true, host, language);
        JSFormattableInjectionUtil.setReformattableInjection(host, language);
        StringInterpolationErrorFilter.register(info, language);
      }
    }
  }
}
