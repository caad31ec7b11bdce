@file:JvmName("JupyterPsiChangeListenerKt")

package org.jetbrains.plugins.notebooks.jupyter.psi

/**
 * Counts only JupyterCell siblings, skipping other children; gives -1 if this cell is not among
 * them.
 */
internal fun JupyterCell.getCellIndex(): Int = parent.children.asSequence().filter { it is JupyterCell }.indexOf(this)
