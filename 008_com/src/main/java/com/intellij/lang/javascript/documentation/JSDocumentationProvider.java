package com.intellij.lang.javascript.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.typescript.documentation.TypeScriptQuickNavigateBuilder;
import com.intellij.psi.PsiElement;

/**
 * The documentation of JavaScript and its dialects (lang.documentationProvider): the one-line info of a symbol, as the quick
 * navigate builder writes it (TypeScript's builder, which asks the TypeScript service first, where the symbol is used in TypeScript).
 */
public class JSDocumentationProvider implements DocumentationProvider {
  /**
   * Both builders are made once per provider and reused for every request.
   */
  private final JSQuickNavigateBuilder myQuickNavigateBuilder = new JavaScriptQuickNavigateBuilder();
  private final JSQuickNavigateBuilder myTypeScriptQuickNavigateBuilder = new TypeScriptQuickNavigateBuilder();

  @Override
  public String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    // The dialect comes from the original element when one is given, else from the element. So the
    // same declaration can get either builder, depending on where the info is asked from.
    boolean typeScript = DialectDetector.isTypeScript(originalElement != null ? originalElement : element);
    return (typeScript ? myTypeScriptQuickNavigateBuilder : myQuickNavigateBuilder).getQuickNavigateInfo(element, originalElement);
  }
}
