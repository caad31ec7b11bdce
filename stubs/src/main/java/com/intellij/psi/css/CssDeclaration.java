// Stand-in for the host IDE's CSS plug-in: a declaration: a property name, a colon and a value.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssDeclaration extends CssOneLineStatement {
  CssDeclaration[] EMPTY_ARRAY = new CssDeclaration[0];

  String getPropertyName();
  PsiElement getPropertyNameElement();
  CssTermList getValue();
}
