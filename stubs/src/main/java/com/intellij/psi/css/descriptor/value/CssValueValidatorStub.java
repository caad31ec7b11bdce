// Stand-in for the host IDE's CSS plug-in: the validator used where no descriptor provider knows the context; it has no scheme
// to check against, so it accepts every element.
package com.intellij.psi.css.descriptor.value;

import com.intellij.psi.PsiElement;

public class CssValueValidatorStub implements CssValueValidator {
  @Override
  public boolean isValid(PsiElement element, CssValueDescriptor descriptor) { return true; }
}
