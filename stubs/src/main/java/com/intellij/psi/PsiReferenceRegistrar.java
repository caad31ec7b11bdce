// Stand-in for the host IDE's platform: where reference contributors register their providers, each for a pattern.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

public abstract class PsiReferenceRegistrar {
  public abstract <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider, double priority);

  /** Registers the provider with the default priority. */
  public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider) {
    registerReferenceProvider(pattern, provider, 0.0);
  }
}
