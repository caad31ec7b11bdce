// Stand-in for the host IDE's CSS plug-in: an element of a style sheet.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssElement extends PsiElement {
}
