// Stand-in for the host IDE's platform: white space in the tree.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
