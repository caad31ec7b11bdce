// Stand-in for the host IDE's platform: changes an element's text in place (lang.elementManipulator, forClass=...).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

public interface ElementManipulator<T extends PsiElement> {
  T handleContentChange(T element, TextRange range, String newContent) throws IncorrectOperationException;
  TextRange getRangeInElement(T element);
}
