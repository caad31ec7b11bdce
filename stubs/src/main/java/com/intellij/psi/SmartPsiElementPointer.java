// Stand-in for the host IDE's platform: a pointer to an element that survives changes of the tree around it.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
  /** The element, or null when it is gone. */
  E getElement();

  /** The project of the element (null when it is gone). */
  default com.intellij.openapi.project.Project getProject() {
    E element = getElement();
    return element == null ? null : element.getProject();
  }
}
