// Stand-in for the host IDE's platform: an item "Go to Related Symbol" offers: an element, in a group.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

public class GotoRelatedItem {
  private final PsiElement myElement;
  private final String myGroup;

  public GotoRelatedItem(PsiElement element, String group) {
    myElement = element;
    myGroup = group;
  }

  public PsiElement getElement() { return myElement; }

  public String getGroup() { return myGroup; }

  public void navigate() {
    if (myElement instanceof Navigatable) ((Navigatable)myElement).navigate(true);
  }
}
