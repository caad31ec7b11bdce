/*
 * State of a running server, carrying the connection parameters it reported at startup.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

class JupyterServerStarted(val connectionParameters: JupyterConnectionParameters) : JupyterServerState {
  override fun <T> accept(visitor: JupyterServerState.Visitor<T>): T = visitor.visit(this)
}
