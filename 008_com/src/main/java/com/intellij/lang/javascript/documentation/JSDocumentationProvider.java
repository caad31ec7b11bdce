package com.intellij.lang.javascript.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;

/**
 * The documentation of JavaScript and its dialects (lang.documentationProvider): the one-line info of a symbol, as the quick
 * navigate builder writes it.
 */
public class JSDocumentationProvider implements DocumentationProvider {
  private final JSQuickNavigateBuilder myQuickNavigateBuilder = new JavaScriptQuickNavigateBuilder();

  @Override
  public String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    return myQuickNavigateBuilder.getQuickNavigateInfo(element, originalElement);
  }
}
