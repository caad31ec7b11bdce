/*
 * Server status for a server that answered, with the names of its kernel specs.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

data class JupyterServerOnlineSummary(
  val kernelSpecs: List<String>
) : JupyterServerStatus {
  override fun <T> accept(visitor: JupyterServerStatus.Visitor<T>) = visitor.visit(this)
}
