// Stand-in for the host IDE's platform: where the user asks to run something: its element.
package com.intellij.execution;

import com.intellij.psi.PsiElement;

public class Location<E extends PsiElement> {
  private final E myElement;

  public Location(E element) {
    myElement = element;
  }

  public E getPsiElement() {
    return myElement;
  }
}
