// Stand-in for the host IDE's platform: where safe delete looks for the element's name in comments and text, and which of
// those places lie inside what is deleted anyway.
package com.intellij.refactoring.safeDelete;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public class NonCodeUsageSearchInfo {
  private final Condition<PsiElement> myInsideDeletedCondition;
  private final PsiElement myElementToSearch;

  public NonCodeUsageSearchInfo(Condition<PsiElement> insideDeletedCondition, PsiElement elementToSearch) {
    myInsideDeletedCondition = insideDeletedCondition;
    myElementToSearch = elementToSearch;
  }

  public Condition<PsiElement> getInsideDeletedCondition() { return myInsideDeletedCondition; }

  public PsiElement getElementToSearch() { return myElementToSearch; }
}
