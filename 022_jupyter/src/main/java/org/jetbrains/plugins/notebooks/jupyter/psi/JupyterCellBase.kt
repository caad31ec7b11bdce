/*
 * Minimal PSI contract for a notebook cell: every such element exposes its source.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.psi.PsiElement

interface JupyterCellBase : PsiElement {
  val source: JupyterSource
}
