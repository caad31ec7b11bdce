// Stand-in for the host IDE's platform: shows an element in a list of elements to choose from (its text and its container's).
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

public abstract class PsiElementListCellRenderer<T extends PsiElement> {
  /** The element's name in the list. */
  public abstract String getElementText(T element);

  /** Where the element is (shown after its name), or null. */
  protected abstract String getContainerText(T element, String name);

  protected int getIconFlags() {
    return 0;
  }

  /** The list entry of the element: its text, then its container's. */
  public String getText(T element) {
    String name = getElementText(element);
    String container = getContainerText(element, name);
    return container == null ? name : name + " " + container;
  }
}
