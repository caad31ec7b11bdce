// Stand-in for the host IDE's platform: the registry of element manipulators (lang.elementManipulator).
package com.intellij.psi;

import com.intellij.openapi.util.ClassExtension;
import com.intellij.openapi.util.TextRange;

public final class ElementManipulators extends ClassExtension<ElementManipulator<?>> {
  public static final ElementManipulators INSTANCE = new ElementManipulators();

  private ElementManipulators() { super("com.intellij.lang.elementManipulator"); }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
    return (ElementManipulator<T>)INSTANCE.forClass(element.getClass());
  }

  public static <T extends PsiElement> ElementManipulator<T> getNotNullManipulator(T element) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IllegalStateException("No manipulator registered for " + element.getClass().getName());
    return manipulator;
  }

  /** The range of the element's value: what its manipulator says, else the whole element. */
  public static <T extends PsiElement> TextRange getValueTextRange(T element) {
    ElementManipulator<T> manipulator = getManipulator(element);
    return manipulator != null ? manipulator.getRangeInElement(element) : new TextRange(0, element.getTextLength());
  }
}
