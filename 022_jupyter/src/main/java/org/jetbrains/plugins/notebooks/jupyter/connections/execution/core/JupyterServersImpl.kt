/*
 * Caches one server per distinct set of connection parameters, creating it on first request and
 * later disposing all cached servers together.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

internal class JupyterServersImpl : JupyterServers {

  private val servers = mutableMapOf<JupyterConnectionParameters, JupyterServer>()

  override fun getServer(connectionParameters: JupyterConnectionParameters): JupyterServer {
    // Parameters that compare equal share a single server instance.
    return servers.computeIfAbsent(connectionParameters) { JupyterServerImpl(it) }
  }

  override fun dispose() {
    servers.forEach { _, server -> server.dispose() }
  }
}
