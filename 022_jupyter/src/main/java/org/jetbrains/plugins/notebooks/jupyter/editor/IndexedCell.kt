/*
 * Pairs a Jupyter cell with its index and a last-cell flag.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

data class IndexedCell(val cellIndex: Int, val cell: JupyterCell, val isLast: Boolean = false)
