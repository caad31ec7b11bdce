/*
 * Wraps a received message, passes every JupyterMessage member through to it, and adds a typed
 * view of the kernel's execution state.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

class JupyterStatusMessage(jupyterMessage: JupyterMessage) : JupyterMessage by jupyterMessage {

  enum class JupyterExecutionState(val value: String) {
    STARTING("starting"),
    BUSY("busy"),
    IDLE("idle"),
    ERROR("error");
  }

  /**
   * It is computed on each read: "busy" is uppercased to BUSY, and a value outside the four states
   * makes valueOf throw IllegalArgumentException.
   */
  val executionState: JupyterExecutionState
    get() = JupyterExecutionState.valueOf(messageContent["execution_state"].asString.uppercase())

}
