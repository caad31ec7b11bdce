package com.intellij.lang.javascript.psi;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * What the languages built on JavaScript's tree take over from JavaScript.
 */
public final class JSInheritedLanguagesHelper {
  /**
   * No instances: this class holds only static helpers.
   */
  private JSInheritedLanguagesHelper() { }

  /** The language of the code the element is part of (a token's is its JavaScript parent's). */
  @NotNull
  public static Language getLanguage(@NotNull PsiElement element) {
    return com.intellij.lang.javascript.DialectDetector.languageOfElement(element);
  }

  /** The hooks of the language of the code the element is part of (JavaScript's defaults where that language registers none). */
  @NotNull
  public static JSInheritedLanguagesConfigurableProvider getConfigurableProvider(@NotNull PsiElement element) {
    JSInheritedLanguagesConfigurableProvider provider = JSInheritedLanguagesConfigurableProvider.INSTANCE.forLanguage(getLanguage(element));
    // A language that registers no provider gets DEFAULT_PROVIDER, so this never returns null.
    return provider != null ? provider : DEFAULT_PROVIDER;
  }

  /**
   * It overrides nothing, so every hook keeps the interface's default behaviour.
   */
  private static final JSInheritedLanguagesConfigurableProvider DEFAULT_PROVIDER = new JSInheritedLanguagesConfigurableProvider() { };

  /**
   * Whether JavaScript's injections (regular expressions, HTML, CSS and code in strings) apply to the element: in JavaScript and
   * its dialects they do; a JavaScript element of a language that only borrows JavaScript's tree takes none.
   */
  public static boolean supportsJavaScriptInjections(@NotNull PsiElement element) {
    // The element's own language decides here, not getLanguage's lookup through the parent.
    Language language = element.getLanguage();
    // Anything that is not a JSElement always passes; a JSElement passes only when its language is
    // a kind of JavaScript.
    return !(element instanceof JSElement) || language.isKindOf(JavascriptLanguage.INSTANCE);
  }

  /** Whether the unnecessary parentheses check applies to the element's language. */
  public static boolean isRemoveUnnecessaryParenthesesEnabled(@NotNull PsiElement element) {
    return getConfigurableProvider(element).isRemoveUnnecessaryParenthesesEnabled(element);
  }

  /** Whether the expression, standing alone as a statement, does nothing (in the element's language). */
  public static boolean isBadExpressionStatement(@NotNull PsiElement element) {
    return getConfigurableProvider(element).isBadExpressionStatement(element);
  }

  /** An expression parsed from the text in the language (dialect) of the context, not put in the tree. */
  @NotNull
  public static PsiElement createExpressionFromText(@NotNull String text, @NotNull PsiElement context) {
    return com.intellij.lang.javascript.psi.impl.JSChangeUtil.createExpressionWithContext(text, context).getPsi();
  }
}
