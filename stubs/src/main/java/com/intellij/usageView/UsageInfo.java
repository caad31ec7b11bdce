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
}
