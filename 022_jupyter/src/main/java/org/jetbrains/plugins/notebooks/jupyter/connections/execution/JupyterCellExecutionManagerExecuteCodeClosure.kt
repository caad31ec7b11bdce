/*
 * Error handler for code execution that discards every exception passed to it.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

object JupyterCellExecutionManagerExecuteCodeClosure : (Exception) -> Unit {
  override fun invoke(exception: Exception) {}
}
