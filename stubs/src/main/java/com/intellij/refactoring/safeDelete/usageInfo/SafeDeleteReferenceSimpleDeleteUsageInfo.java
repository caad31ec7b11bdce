// Stand-in for the host IDE's platform: a usage of an element being safely deleted; when safe to delete it is deleted with
// the element, else it is a usage that stops the deletion (unless the user goes on).
package com.intellij.refactoring.safeDelete.usageInfo;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

public class SafeDeleteReferenceSimpleDeleteUsageInfo extends UsageInfo {
  private final PsiElement myReferencedElement;
  private final boolean mySafeDelete;

  public SafeDeleteReferenceSimpleDeleteUsageInfo(PsiElement element, PsiElement referencedElement, boolean isSafeDelete) {
    super(element);
    myReferencedElement = referencedElement;
    mySafeDelete = isSafeDelete;
  }

  public PsiElement getReferencedElement() { return myReferencedElement; }

  public boolean isSafeDelete() { return mySafeDelete; }

  public void deleteElement() throws IncorrectOperationException {
    if (isSafeDelete()) {
      PsiElement element = getElement();
      if (element != null && element.isValid()) element.delete();
    }
  }
}
