// Stand-in for the host IDE's platform: an element (a string literal, say) whose text may hold another language.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
  /** Whether another language may be injected here. */
  default boolean isValidHost() { return true; }

  /** Visits a file injected into a host, with its injection's places. */
  @FunctionalInterface
  interface InjectedPsiVisitor {
    void visit(PsiFile injectedPsi, java.util.List<com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl.Place> places);
  }
}
