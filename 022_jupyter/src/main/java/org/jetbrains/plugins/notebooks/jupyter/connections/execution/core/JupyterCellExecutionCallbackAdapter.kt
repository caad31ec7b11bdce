/*
 * A JupyterCellExecutionCallback whose every handler ignores its message, reached through a single
 * shared instance.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage

@Deprecated("Extend execution interfaces to get rid of this")
class JupyterCellExecutionCallbackAdapter private constructor() : JupyterCellExecutionCallback {
  override fun onStatus(message: JupyterStatusMessage) {}

  override fun onExecuteInput(message: JupyterMessage) {}

  override fun onUpdateOutput(message: JupyterMessage) {}

  override fun onExecuteReply(message: JupyterMessage) {}

  override fun onDisplayData(message: JupyterMessage) {}

  override fun onClearOutput(message: JupyterMessage) {}

  override fun onInputRequest(message: JupyterInputRequestMessage) {}

  /**
   * The constructor is private, so INSTANCE is the only object of this class. It has no state, so
   * one instance serves every caller that needs a callback but has no reaction to any message.
   */
  companion object {
    val INSTANCE = JupyterCellExecutionCallbackAdapter()
  }
}
