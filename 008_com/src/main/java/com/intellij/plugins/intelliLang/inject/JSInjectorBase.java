/*
 * Base for injectors that place languages into JavaScript string literals. getLanguagesToInject
 * narrows each context to a valid, quoted JavaScript literal host before calling the subclass's
 * doInject. elementsToInjectIn is fixed to the controller's shared element list, so subclasses
 * cannot change which elements are visited.
 */
package com.intellij.plugins.intelliLang.inject;

import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.lang.javascript.JSInjectionController;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class JSInjectorBase implements MultiHostInjector {
  @Override
  public final void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement context) {
    PsiLanguageInjectionHost host = context instanceof PsiLanguageInjectionHost ? (PsiLanguageInjectionHost)context : null;
    JSLiteralExpression literal = host instanceof JSLiteralExpression ? (JSLiteralExpression)host : null;
    // Returns early for a context that is not an injection host, is not a valid host, is not a JS
    // literal, or is a literal that isQuotedLiteral rejects.
    if (host == null || !host.isValidHost() || literal == null || !literal.isQuotedLiteral()) return;
    doInject(registrar, host);
  }

  /**
   * Subclasses register their injections here and may rely on host being a valid, quoted
   * JSLiteralExpression.
   */
  protected abstract void doInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiLanguageInjectionHost host);

  @NotNull
  @Override
  public final List<Class<? extends PsiElement>> elementsToInjectIn() {
    return JSInjectionController.ELEMENTS_TO_INJECT_IN;
  }
}
