/*
 * Implements JupyterClient over a JupyterRestClient built from the connection parameters, turning
 * its JSON replies into kernel ids, kernel specs and session data. Websocket clients are built
 * apart from the REST client, from the server URL and the token header in headers. dispose has no
 * work to do.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import java.net.URI
import java.net.URL
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClientImpl
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpecBase

class JupyterClientImpl(
  override val connectionParameters: JupyterConnectionParameters
) : JupyterClient {
  override val urlString: String = connectionParameters.urlString

  /**
   * Sent only with websocket connections. REST calls get the parameters through restClient
   * instead.
   */
  private val headers = mutableMapOf(
    Pair("Authorization", "token ${connectionParameters.token}")
  )
  private val restClient = JupyterRestClient(connectionParameters)

  /**
   * Posts a new kernel and reads its id. The result is null when the reply has no id field.
   */
  override fun getKernelId(kernelName: String): String? =
    restClient.postKernel(kernelName)["id"]?.asString

  /**
   * Specs that fromServerJson cannot turn into a JupyterKernelSpec are dropped rather than failing
   * the whole list.
   */
  override fun getKernelSpecs(): List<JupyterKernelSpec> =
    restClient.getKernelSpecs().mapNotNull { JupyterKernelSpecBase.fromServerJson(it) }

  /**
   * An unparseable spec fails with a message-less IllegalStateException instead of returning null.
   */
  override fun getKernelSpec(kernelName: String): JupyterKernelSpec =
    JupyterKernelSpecBase.fromServerJson(restClient.getKernelSpec(kernelName)) ?: throw IllegalStateException()

  override fun createSession(kernelName: String, notebookPath: String): JupyterSessionData {
    val obj = restClient.postSession(kernelName, notebookPath)
    // If the reply lacks id or kernel.id, these lines throw rather than return partial session
    // data.
    val id = obj["id"].asString
    val kernelId = obj.getAsJsonObject("kernel")["id"].asString
    return JupyterSessionData(id, kernelId)
  }

  override fun deleteSession(sessionId: String) {
    restClient.deleteSession(sessionId)
  }

  override fun interrupt(kernelId: String) {
    restClient.interruptKernel(kernelId)
  }

  override fun createWebSocketClientForKernel(
    kernelId: String,
    onMessage: (message: String) -> Unit
  ): JupyterWebSocketClient {
    // URL throws if urlString is malformed, before any socket is made.
    val wsUri = getWebSocketUri(URL(urlString), kernelId)
    return JupyterWebSocketClientImpl(
      URI(wsUri),
      headers,
      onMessage = { _, content -> onMessage(content) }
    )
  }

  override fun dispose() {}

  companion object {
    private fun getWebSocketUri(url: URL, kernelId: String): String {
      val scheme = if (url.protocol.equals("https", ignoreCase = true)) "wss" else "ws"
      // URL.port is -1 when the URL names no port, so the protocol's default port is used then.
      val port = if (url.port != -1) url.port else url.defaultPort
      return "$scheme://${url.host}:$port/api/kernels/$kernelId/channels"
    }
  }
}
