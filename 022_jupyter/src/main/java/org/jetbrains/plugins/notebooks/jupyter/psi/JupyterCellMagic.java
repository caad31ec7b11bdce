package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.PsiElement;

/**
 * The "%%" first line right after a code cell's marker; a cell has at most one.
 */
public interface JupyterCellMagic extends PsiElement {
}
