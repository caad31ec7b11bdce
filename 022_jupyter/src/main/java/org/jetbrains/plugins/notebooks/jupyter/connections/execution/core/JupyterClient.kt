/*
 * Abstracts one Jupyter server connection: kernel spec lookup, kernel and session creation,
 * session deletion and kernel interrupts. It also builds a websocket client per kernel, which
 * hands each raw text message to onMessage. As a Disposable, its lifetime can be tied to a parent.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.Disposable
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface JupyterClient: Disposable {
  val connectionParameters: JupyterConnectionParameters
  val urlString: String

  fun getKernelId(kernelName: String): String?
  fun getKernelSpecs(): List<JupyterKernelSpec>
  fun getKernelSpec(kernelName: String): JupyterKernelSpec
  /**
   * The returned data holds the new session id and its kernel id. That kernel id is what interrupt
   * and createWebSocketClientForKernel take.
   */
  fun createSession(kernelName: String, notebookPath: String): JupyterSessionData
  fun deleteSession(sessionId: String)
  fun interrupt(kernelId: String)

  fun createWebSocketClientForKernel(
    kernelId: String,
    onMessage: (message: String) -> Unit
  ): JupyterWebSocketClient
}
