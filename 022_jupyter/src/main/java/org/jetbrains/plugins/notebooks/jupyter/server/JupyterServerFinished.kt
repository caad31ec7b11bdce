/*
 * Final state, reached once the server process has ended or failed to start.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

class JupyterServerFinished : JupyterServerState {
  override fun <T> accept(visitor: JupyterServerState.Visitor<T>): T = visitor.visit(this)
}
