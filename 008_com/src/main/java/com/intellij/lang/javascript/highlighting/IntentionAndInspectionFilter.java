package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Which inspections a language built on JavaScript's tree takes over (extension JavaScript.intentionAndInspectionFilter, per
 * language); a language that registers none takes them all.
 */
public class IntentionAndInspectionFilter {
  public static final LanguageExtension<IntentionAndInspectionFilter> EP_NAME =
    new LanguageExtension<>("JavaScript.intentionAndInspectionFilter");

  /** Whether the inspection runs in the language's code (all do by default). */
  public boolean isSupportedInspection(@NotNull String inspectionToolId) {
    // The base filter refuses nothing; a language narrows the set by overriding this.
    return true;
  }

  public static boolean isInspectionSupportedForElement(@NotNull String inspectionToolId, @NotNull PsiElement element) {
    // The filter is chosen by the element's own language; with none registered the inspection
    // runs.
    IntentionAndInspectionFilter filter = EP_NAME.forLanguage(DialectDetector.languageOfElement(element));
    return filter == null || filter.isSupportedInspection(inspectionToolId);
  }
}
