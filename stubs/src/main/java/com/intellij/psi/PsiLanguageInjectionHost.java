// Stand-in for the host IDE's platform: an element (a string literal, say) whose text may hold another language.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
  /** Whether another language may be injected here. */
  default boolean isValidHost() { return true; }
}
