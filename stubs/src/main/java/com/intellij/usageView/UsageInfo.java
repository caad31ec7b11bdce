// Stand-in for the host IDE's platform: where a usage is: its element.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];
  private final PsiElement myElement;
  private final com.intellij.psi.PsiReference myReference;

  public UsageInfo(PsiElement element) { myElement = element; myReference = null; }

  /** The usage that the reference is: its element. */
  public UsageInfo(com.intellij.psi.PsiReference reference) { myElement = reference.getElement(); myReference = reference; }

  /** The reference the usage is, or null (a usage of an element). */
  public com.intellij.psi.PsiReference getReference() { return myReference; }

  public com.intellij.psi.PsiFile getFile() { return myElement == null ? null : myElement.getContainingFile(); }

  public PsiElement getElement() { return myElement; }

  /** The pointer to the usage's element (it keeps the element while the element is valid). */
  public com.intellij.psi.SmartPsiElementPointer<PsiElement> getSmartPointer() {
    return com.intellij.psi.SmartPointerManager.createPointer(myElement);
  }

  public com.intellij.openapi.project.Project getProject() { return myElement.getProject(); }

  /** Two usages are the same when they are of one kind, at one element and on one range of it (as the host's usage infos). */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    UsageInfo other = (UsageInfo)o;
    return java.util.Objects.equals(myElement, other.myElement) && java.util.Objects.equals(getRange(), other.getRange());
  }

  @Override
  public int hashCode() { return java.util.Objects.hash(getClass(), myElement, getRange()); }

  private com.intellij.openapi.util.TextRange getRange() { return myReference == null ? null : myReference.getRangeInElement(); }
}
