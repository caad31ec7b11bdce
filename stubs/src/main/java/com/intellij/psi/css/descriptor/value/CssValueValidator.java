// Stand-in for the host IDE's CSS plug-in: tells whether an element of a value is what a leaf descriptor of a value grammar
// stands for.
package com.intellij.psi.css.descriptor.value;

import com.intellij.psi.PsiElement;

public interface CssValueValidator {
  boolean isValid(PsiElement element, CssValueDescriptor descriptor);
}
