// Stand-in for the host IDE's platform: what a language registers (codeInsight.lineMarkerProvider) to put icons in the gutter.
package com.intellij.codeInsight.daemon;

import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiElement;

public interface LineMarkerProvider {
  LanguageExtension<LineMarkerProvider> EP = new LanguageExtension<>("com.intellij.codeInsight.lineMarkerProvider");

  /** The gutter marker of the element, or null when it gets none. */
  LineMarkerInfo<?> getLineMarkerInfo(PsiElement element);
}
