/*
 * Sends code to one Jupyter kernel over a websocket that is opened on the first send and then
 * reused, and routes each incoming message to the callback of the request it answers. execute and
 * sendMessage store a callback under the outgoing message id, then send the message. Every raw
 * frame goes through processWebSocketRawMessage, which parses it, finds the callback by the parent
 * header's message id, records the latest kernel status and dispatches by message type. dispose
 * clears the callbacks, closes the socket if one was opened and asks the server to delete the
 * session.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClientException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterExecuteRequestMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageBase
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterProtocolSchemaFactory
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterStreamOutput

class JupyterKernelClient(
  private val jupyterServer: JupyterServer,
  private val kernelId: String,
  private val sessionId: String
) : Disposable {
  /**
   * Guards only the creation and reading of webSocketClient, so concurrent first sends open a
   * single socket.
   */
  private val lock = Any()

  private var webSocketClient: JupyterWebSocketClient? = null

  /**
   * Keyed by the header message id of each sent request, so replies can be matched through their
   * parent header; entries stay until dispose clears the whole map.
   */
  private val callbacks = ConcurrentHashMap<String, JupyterCellExecutionCallback>()

  /**
   * Written while incoming messages are processed and read through getExecutionState without the
   * lock, hence volatile.
   */
  @Volatile
  private var executionState: JupyterStatusMessage.JupyterExecutionState? = null

  fun execute(code: String, sessionId: String, onMessageCreated: (String) -> Unit, callback: JupyterCellExecutionCallback, silent: Boolean) {
    val message = JupyterExecuteRequestMessageBuilder(code, sessionId, silent = silent).build()
    // The caller learns the id before the callback is registered and before anything is sent.
    onMessageCreated(message.header.messageId)
    // Registered before sending, so a reply that arrives at once already finds its callback.
    callbacks[message.header.messageId] = callback
    getOrConnectWebSocketClient().send(message.toString())
  }

  @Deprecated("Should be encapsulated")
  fun sendMessage(message: JupyterMessage, callback: JupyterCellExecutionCallback) {
    callbacks[message.header.messageId] = callback
    getOrConnectWebSocketClient().send(message.toString())
  }

  private fun getOrConnectWebSocketClient(): JupyterWebSocketClient {
    synchronized(lock) {
      // Reuses the existing socket, or creates one whose handler passes every raw text frame to
      // processWebSocketRawMessage.
      return webSocketClient ?: jupyterServer.client.createWebSocketClientForKernel(kernelId) { content ->
        processWebSocketRawMessage(content)
      }.also {
        webSocketClient = it
      }
    }
  }

  private fun processWebSocketRawMessage(content: String) {
    // A schema is built anew for every incoming message.
    val protocolSchema = JupyterProtocolSchemaFactory.createSchema()
    val message = JupyterMessageBase.parse(content, protocolSchema)
    val parentMessageId = message.parentHeader?.messageId
    // Such a message is only logged here; it still reaches the dispatch below with a null
    // callback.
    if (parentMessageId == null) {
      LOG.info("Jupyter message arrived, but not processed because parent message id is absent: $message")
    }
    val callback = if (parentMessageId != null) callbacks[parentMessageId] else null
    if (callback == null) {
      LOG.info("Jupyter message arrived, but not processed because callback for parent message id is absent: $message")
    }

    when (message.header.messageType) {
      JupyterMessageType.STATUS -> {
        val statusMessage = JupyterStatusMessage(message)
        // Updated from every status message, even one with no matching callback, so it tracks the
        // kernel as a whole.
        executionState = statusMessage.executionState
        callback?.onStatus(statusMessage)
      }
      JupyterMessageType.EXECUTE_INPUT -> callback?.onExecuteInput(message)
      JupyterMessageType.STREAM -> {
        // The check avoids building the stream text when debug logging is off.
        if (LOG.isDebugEnabled) {
          LOG.debug(JupyterStreamOutput.fromMessage(message).text.joinToString("\n"))
        }
        callback?.onUpdateOutput(message)
      }
      JupyterMessageType.EXECUTE_RESULT -> callback?.onUpdateOutput(message)
      JupyterMessageType.EXECUTE_REPLY -> callback?.onExecuteReply(message)
      JupyterMessageType.DISPLAY_DATA -> callback?.onDisplayData(message)
      JupyterMessageType.INPUT_REQUEST -> callback?.onInputRequest(JupyterInputRequestMessage(message))
      // Errors, like stream text and execute results, go to onUpdateOutput.
      JupyterMessageType.ERROR -> callback?.onUpdateOutput(message)
      JupyterMessageType.CLEAR_OUTPUT -> callback?.onClearOutput(message)
      else -> {
        LOG.info("Jupyter message arrived, but not processed: $message")
      }
    }
  }

  fun getExecutionState(): JupyterStatusMessage.JupyterExecutionState? = executionState

  override fun dispose() {
    callbacks.clear()
    // Reads the client under the lock but closes it outside; if no socket was ever opened, nothing
    // is closed.
    synchronized(lock) { webSocketClient }?.close()

    // A failure to delete the session is only logged: at info without the exception in unit test
    // mode, otherwise at debug with it.
    try {
      jupyterServer.client.deleteSession(sessionId)
    } catch (e: JupyterRestClientException) {
      val application = ApplicationManager.getApplication()
      if (application != null && application.isUnitTestMode) {
        LOG.info("Error occurred on deleting Jupyter session $sessionId")
      }
      else {
        if (LOG.isDebugEnabled) LOG.debug("Error occurred on deleting Jupyter session $sessionId", e)
      }
    }
  }

  /**
   * Interrupts through the server's client by kernel id, not through the websocket.
   */
  fun interrupt() = jupyterServer.client.interrupt(kernelId)

  companion object {
    private val LOG = Logger.getInstance(JupyterKernelClient::class.java)
  }
}
