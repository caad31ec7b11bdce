package org.jetbrains.plugins.notebooks.jupyter.psi;

import com.intellij.psi.PsiElement;

/**
 * A cell's text after its marker and magic. It is there even when empty, with no text then.
 */
public interface JupyterSource extends PsiElement {
}
