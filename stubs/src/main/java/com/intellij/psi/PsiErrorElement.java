// Stand-in for the host IDE's platform: a syntax error in the tree, with its description.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
