/*
 * Holds one server's client, created on first use under a lock, and a kernel spec list that is
 * replaced whole by updateKernelSpecs.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

class JupyterServerImpl(
  override val connectionParameters: JupyterConnectionParameters,
  var latestStatus: JupyterServerStatus? = null
) : JupyterServer {
  private val lock = Any()
  private var _client: JupyterClient? = null

  @Volatile
  private var _kernelSpecs = listOf<JupyterKernelSpec>()

  override val client: JupyterClient
    get() = synchronized(lock) {
      _client ?: JupyterClientImpl(connectionParameters).also {
        _client = it
      }
    }

  override val kernelSpecs: List<JupyterKernelSpec>
    get() = _kernelSpecs

  /**
   * Replaces the whole list at once; kernelSpecs stays empty until this is called.
   */
  override fun updateKernelSpecs() { _kernelSpecs = client.getKernelSpecs() }

  override fun dispose() {
    latestStatus = null
    client.dispose()
  }
}
