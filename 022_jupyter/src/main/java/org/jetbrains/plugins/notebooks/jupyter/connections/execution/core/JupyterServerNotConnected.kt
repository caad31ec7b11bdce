/*
 * Server status with no data, accepted by a visitor's own case.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

class JupyterServerNotConnected : JupyterServerStatus {
  override fun <T> accept(visitor: JupyterServerStatus.Visitor<T>) = visitor.visit(this)
}
