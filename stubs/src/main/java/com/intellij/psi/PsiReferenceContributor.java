// Stand-in for the host IDE's platform: registers reference providers for a language (psi.referenceContributor, language="ID").
package com.intellij.psi;

public abstract class PsiReferenceContributor {
  public abstract void registerReferenceProviders(PsiReferenceRegistrar registrar);
}
