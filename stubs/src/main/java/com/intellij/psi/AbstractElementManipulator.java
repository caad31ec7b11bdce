// Stand-in for the host IDE's platform: the base of element manipulators; the value's range is the whole element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class AbstractElementManipulator<T extends PsiElement> implements ElementManipulator<T> {
  @Override
  public TextRange getRangeInElement(T element) { return new TextRange(0, element.getTextLength()); }
}
