/*
 * Injects the regular-expression language into Python string literals inside step-definition
 * decorators, so a step pattern gets regex highlighting and editing.
 */
package com.jetbrains.python.gherkin.extensions;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.intellij.lang.regexp.RegExpLanguage;
import org.jetbrains.annotations.NotNull;

public class PyBDDRegexpLanguageInjector implements LanguageInjector {
  public void getLanguagesToInject(@NotNull final PsiLanguageInjectionHost host,
                                   @NotNull final InjectedLanguagePlaces injectionPlacesRegistrar) {
    // The cheap type test runs first, and && skips the decorator lookup for every host that isn't
    // a string literal.
    if (host instanceof StringLiteralExpression
        && PyBDDExtensionUtil.isStepDefinitionWithRegexp(host, TypeEvalContext.deepCodeInsight(host.getProject()))) {
      // The range covers the string value only, leaving out prefixes and quotes of any kind.
      final TextRange range = ((StringLiteralExpression)host).getStringValueTextRange();
      // Null prefix and suffix mean the injected text is exactly the literal's value.
      injectionPlacesRegistrar.addPlace(RegExpLanguage.INSTANCE, range, null, null);
    }
  }
}
