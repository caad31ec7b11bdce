package org.jetbrains.plugins.less.psi;

import com.intellij.psi.PsiElement;

/**
 * An element of LESS's own syntax.
 */
public interface LessElement extends PsiElement {
}
