/*
 * Binds a notebook session to a server, a kernel and a session id, and hands all execution and
 * disposal to one JupyterKernelClient. The secondary constructor looks up the shared server from
 * connection parameters. The kernel client and kernel spec are built once, when the object is
 * constructed.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

class JupyterNotebookSessionImpl private constructor(
  override val jupyterServer: JupyterServer,
  override val kernelName: String,
  private val kernelId: String,
  private val sessionId: String,
) : JupyterNotebookSession {
  /**
   * Resolves the server through the JupyterServers service, so sessions with equal parameters can
   * share it.
   */
  constructor(connectionParameters: JupyterConnectionParameters, kernelName: String, kernelId: String, sessionId: String)
    : this(JupyterServers.getInstance().getServer(connectionParameters), kernelName, kernelId, sessionId)

  override val kernelClient = JupyterKernelClient(jupyterServer, kernelId, sessionId)
  /**
   * Fetched through the server's client during construction, using the kernel name given.
   */
  override val kernelSpec = jupyterServer.client.getKernelSpec(kernelName)

  override fun execute(code: String, onMessageCreated: (String) -> Unit, callback: JupyterCellExecutionCallback, silent: Boolean) {
    kernelClient.execute(code, sessionId, onMessageCreated, callback, silent)
  }

  @Deprecated("Should be encapsulated")
  override fun sendMessage(message: JupyterMessage, callback: JupyterCellExecutionCallback) = kernelClient.sendMessage(message, callback)

  /**
   * Disposing the session closes the kernel socket and deletes the session on the server.
   */
  override fun dispose() = kernelClient.dispose()
}
