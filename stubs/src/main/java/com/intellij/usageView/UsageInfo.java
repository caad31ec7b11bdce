// Stand-in for the host IDE's platform: where a usage is: its element.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

public class UsageInfo {
  private final PsiElement myElement;

  public UsageInfo(PsiElement element) { myElement = element; }

  /** The usage that the reference is: its element. */
  public UsageInfo(com.intellij.psi.PsiReference reference) { this(reference.getElement()); }

  public PsiElement getElement() { return myElement; }
}
