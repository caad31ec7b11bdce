// Stand-in for the host IDE's platform: base of references that may resolve to several elements.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class PsiPolyVariantReferenceBase<T extends PsiElement> extends PsiReferenceBase<T> implements PsiPolyVariantReference {
  public PsiPolyVariantReferenceBase(T element) { super(element); }
  public PsiPolyVariantReferenceBase(T element, TextRange range) { super(element, range); }
  public PsiPolyVariantReferenceBase(T element, boolean soft) { super(element, soft); }
  public PsiPolyVariantReferenceBase(T element, TextRange range, boolean soft) { super(element, range, soft); }

  /** The single result's element, or null when there are none or several. */
  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    PsiManager manager = getElement().getManager();
    for (ResolveResult result : multiResolve(false)) {
      if (manager.areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }
}
