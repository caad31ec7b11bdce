// Stand-in for the host IDE's platform: a comment in the tree.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
