// Stand-in for the host IDE's CSS plug-in: what a style sheet dialect says about the CSS inspections on its files (the CSS plug-in's
// css.inspectionFilter point, language="ID"): which ones run, and whether a value is checked against the CSS scheme.
package com.intellij.psi.css.inspections;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssTermList;

public abstract class CssInspectionFilter {
  public static final LanguageExtension<CssInspectionFilter> INSTANCE = new LanguageExtension<>("com.intellij.css.inspectionFilter");

  /** The filter registered for the style sheet language, or null. */
  public static CssInspectionFilter forLanguage(Language language) { return language == null ? null : INSTANCE.forLanguage(language); }

  public boolean isSupported(Class<? extends CssApiBaseInspection> clazz, PsiElement context) { return true; }

  public boolean isValueShouldBeValidatedWithCssScheme(CssTermList value) { return true; }
}
