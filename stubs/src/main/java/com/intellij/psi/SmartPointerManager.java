// Stand-in for the host IDE's platform: makes smart pointers; the stand-in's pointer keeps the element while it is valid.
package com.intellij.psi;

public final class SmartPointerManager {
  private SmartPointerManager() { }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return () -> element.isValid() ? element : null;
  }
}
