// Stand-in for the host IDE's platform: where a usage is: its element.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

public class UsageInfo {
  private final PsiElement myElement;

  public UsageInfo(PsiElement element) { myElement = element; }

  public PsiElement getElement() { return myElement; }
}
