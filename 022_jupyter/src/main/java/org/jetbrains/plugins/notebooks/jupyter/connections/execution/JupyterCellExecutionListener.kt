/*
 * Callback contract for being told when a Jupyter cell starts executing and when it finishes.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

interface JupyterCellExecutionListener {
  fun executionStarted(cell: JupyterCell)
  fun executionFinished(cell: JupyterCell)
}
