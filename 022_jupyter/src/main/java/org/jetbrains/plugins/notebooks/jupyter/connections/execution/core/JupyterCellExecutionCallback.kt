/*
 * Defines the listener that a cell execution reports kernel messages to, with one method per
 * message kind: status, echoed input, output updates, execute replies, display data, output clears
 * and input requests. join combines several listeners into one, so a single execution can be
 * observed by many.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage

interface JupyterCellExecutionCallback {
  fun onStatus(message: JupyterStatusMessage)
  fun onExecuteInput(message: JupyterMessage)
  fun onUpdateOutput(message: JupyterMessage)
  fun onExecuteReply(message: JupyterMessage)
  fun onDisplayData(message: JupyterMessage)
  fun onClearOutput(message: JupyterMessage)
  fun onInputRequest(message: JupyterInputRequestMessage)

  companion object {
    // Each method passes the same message to the callbacks in list order. An empty list makes
    // every method a no-op. An exception from one callback stops delivery of that message to the
    // callbacks after it. The list is captured by reference, so later changes to a mutable list
    // are seen.
    fun join(callbacks: List<JupyterCellExecutionCallback>) = object : JupyterCellExecutionCallback {
      override fun onStatus(message: JupyterStatusMessage) {
        callbacks.forEach { it.onStatus(message) }
      }

      override fun onExecuteInput(message: JupyterMessage) {
        callbacks.forEach { it.onExecuteInput(message) }
      }

      override fun onUpdateOutput(message: JupyterMessage) {
        callbacks.forEach { it.onUpdateOutput(message) }
      }

      override fun onExecuteReply(message: JupyterMessage) {
        callbacks.forEach { it.onExecuteReply(message) }
      }

      override fun onDisplayData(message: JupyterMessage) {
        callbacks.forEach { it.onDisplayData(message) }
      }

      override fun onClearOutput(message: JupyterMessage) {
        callbacks.forEach { it.onClearOutput(message) }
      }

      override fun onInputRequest(message: JupyterInputRequestMessage) {
        callbacks.forEach { it.onInputRequest(message) }
      }
    }
  }
}
