// Stand-in for the host IDE's platform: several references of one element at one place, taken as one; the first decides
// where it points.
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

public class PsiMultiReference implements PsiPolyVariantReference {
  private final PsiReference[] myReferences;
  private final PsiElement myElement;

  public PsiMultiReference(PsiReference[] references, PsiElement element) {
    myReferences = references;
    myElement = element;
  }

  public PsiReference[] getReferences() { return myReferences.clone(); }

  @Override public PsiElement getElement() { return myElement; }

  @Override public TextRange getRangeInElement() {
    // The first reference stands for all here; the IDE's multi-reference picks one by its own
    // preference rather than by array order, so results can differ there.
    PsiReference first = myReferences[0];
    int shift = first.getElement().getTextRange().getStartOffset() - myElement.getTextRange().getStartOffset();
    return first.getRangeInElement().shiftRight(shift);
  }

  @Override public PsiElement resolve() {
    for (PsiReference reference : myReferences) {
      PsiElement resolved = reference.resolve();
      if (resolved != null) return resolved;
    }
    return null;
  }

  @Override public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> result = new ArrayList<>();
    for (PsiReference reference : myReferences) {
      if (reference instanceof PsiPolyVariantReference) {
        for (ResolveResult r : ((PsiPolyVariantReference)reference).multiResolve(incompleteCode)) result.add(r);
      }
      else {
        PsiElement resolved = reference.resolve();
        if (resolved != null) result.add(new com.intellij.psi.PsiElementResolveResult(resolved));
      }
    }
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override public String getCanonicalText() { return myReferences[0].getCanonicalText(); }

  @Override public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    return myReferences[0].handleElementRename(newElementName);
  }

  @Override public PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
    return myReferences[0].bindToElement(element);
  }

  @Override public boolean isReferenceTo(PsiElement element) {
    for (PsiReference reference : myReferences) if (reference.isReferenceTo(element)) return true;
    return false;
  }

  @Override public boolean isSoft() {
    for (PsiReference reference : myReferences) if (!reference.isSoft()) return false;
    return true;
  }
}
