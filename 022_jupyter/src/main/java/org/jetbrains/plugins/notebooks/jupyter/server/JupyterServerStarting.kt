/*
 * Launching state; counted as started, not finished.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

class JupyterServerStarting : JupyterServerState {
  override fun <T> accept(visitor: JupyterServerState.Visitor<T>): T = visitor.visit(this)
}
