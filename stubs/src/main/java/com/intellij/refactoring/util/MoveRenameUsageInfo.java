// Stand-in for the host IDE's platform: a usage of an element that is moved or renamed: the reference and the element it points at.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

public class MoveRenameUsageInfo extends UsageInfo {
  private final PsiElement myReferencedElement;

  public MoveRenameUsageInfo(PsiReference reference, PsiElement referencedElement) {
    super(reference);
    myReferencedElement = referencedElement;
  }

  public PsiElement getReferencedElement() { return myReferencedElement; }
}
