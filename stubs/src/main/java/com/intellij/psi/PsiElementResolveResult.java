// Stand-in for the host IDE's platform: the plain resolve result.
package com.intellij.psi;

import java.util.Collection;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final boolean myValidResult;

  public PsiElementResolveResult(PsiElement element) { this(element, true); }
  public PsiElementResolveResult(PsiElement element, boolean validResult) { myElement = element; myValidResult = validResult; }

  public static ResolveResult[] createResults(Collection<? extends PsiElement> elements) {
    ResolveResult[] result = new ResolveResult[elements.size()];
    int i = 0;
    for (PsiElement element : elements) result[i++] = new PsiElementResolveResult(element);
    return result;
  }

  @Override public PsiElement getElement() { return myElement; }
  @Override public boolean isValidResult() { return myValidResult; }
  @Override public String toString() { return "PsiElementResolveResult with " + myElement; }
}
