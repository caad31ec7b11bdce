package com.intellij.lang.javascript.psi;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * What the languages built on JavaScript's tree take over from JavaScript.
 */
public final class JSInheritedLanguagesHelper {
  private JSInheritedLanguagesHelper() { }

  /** The language of the code the element is part of (a token's is its JavaScript parent's). */
  @NotNull
  public static Language getLanguage(@NotNull PsiElement element) {
    return com.intellij.lang.javascript.DialectDetector.languageOfElement(element);
  }

  /**
   * Whether JavaScript's injections (regular expressions, HTML, CSS and code in strings) apply to the element: in JavaScript and
   * its dialects they do; a JavaScript element of a language that only borrows JavaScript's tree takes none.
   */
  public static boolean supportsJavaScriptInjections(@NotNull PsiElement element) {
    Language language = element.getLanguage();
    return !(element instanceof JSElement) || language.isKindOf(JavascriptLanguage.INSTANCE);
  }
}
