// Stand-in for the host IDE's platform: the bean of psi.referenceContributor: language="ID" implementation="...".
package com.intellij.psi;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.util.KeyedLazyInstance;

public class PsiReferenceContributorEP extends AbstractExtensionPointBean implements KeyedLazyInstance<PsiReferenceContributor> {
  public String language = "any";
  public String implementation;
  private PsiReferenceContributor myInstance;

  @Override
  public String getKey() { return language; }

  @Override
  public synchronized PsiReferenceContributor getInstance() {
    if (myInstance == null) myInstance = instantiateClass(implementation);
    return myInstance;
  }
}
