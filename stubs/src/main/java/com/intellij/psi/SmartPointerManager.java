// Stand-in for the host IDE's platform: makes smart pointers; the stand-in's pointer keeps the element while it is valid.
package com.intellij.psi;

public final class SmartPointerManager {
  private static final SmartPointerManager ourInstance = new SmartPointerManager();

  private SmartPointerManager() { }

  /**
   * One manager for all projects here; the platform has one per project.
   */
  public static SmartPointerManager getInstance(com.intellij.openapi.project.Project project) { return ourInstance; }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) { return createPointer(element); }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return () -> element.isValid() ? element : null;
  }
}
