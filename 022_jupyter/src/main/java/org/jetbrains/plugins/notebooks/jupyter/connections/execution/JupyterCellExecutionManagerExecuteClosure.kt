/*
 * Error handler for cell execution that discards every exception it receives.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

object JupyterCellExecutionManagerExecuteClosure : (Exception) -> Unit {
  override fun invoke(exception: Exception) {}
}
