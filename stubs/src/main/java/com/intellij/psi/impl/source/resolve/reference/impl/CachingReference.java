// Stand-in for the host IDE's platform: helpers of references that cache what they resolve to.
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

public final class CachingReference {
  private CachingReference() { }

  /** The manipulator that changes the element's text; an element without one cannot be changed. */
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
    ElementManipulator<T> manipulator = ElementManipulators.getManipulator(element);
    if (manipulator == null) throw new IncorrectOperationException("Cannot change the text of " + element);
    return manipulator;
  }
}
