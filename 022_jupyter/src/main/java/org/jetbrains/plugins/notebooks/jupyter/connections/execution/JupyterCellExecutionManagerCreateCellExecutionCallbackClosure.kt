/*
 * Turns kernel execution messages for one cell into calls on JupyterCellExecutionManager, each
 * paired with the psiCell this callback was created for. Every handler passes its work to
 * invokeLaterWriteAction instead of touching the cell directly. Status, output, reply and
 * input-request messages go straight to manager methods. Execute-input, display-data and
 * clear-output messages go to separate closure classes built from this instance.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

class JupyterCellExecutionManagerCreateCellExecutionCallbackClosure(internal val manager: JupyterCellExecutionManager, internal val psiCell: JupyterCell) : JupyterCellExecutionCallback {
  override fun onStatus(message: JupyterStatusMessage) {
    invokeLaterWriteAction { manager.onStatus(psiCell, message) }
  }

  /**
   * The closure gets this callback itself, so it can read the internal manager and psiCell fields.
   */
  override fun onExecuteInput(message: JupyterMessage): Unit = invokeLaterWriteAction(
      JupyterCellExecutionManagerCreateCellExecutionCallbackOnExecuteInputClosure1x1(this, message))

  /**
   * updateCell receives a manager method reference, so output updates and execute replies share
   * one update path that differs only in the function applied.
   */
  override fun onUpdateOutput(message: JupyterMessage): Unit = invokeLaterWriteAction { manager.updateCell(psiCell, message, manager::updateOutputs) }

  override fun onExecuteReply(message: JupyterMessage): Unit = invokeLaterWriteAction { manager.updateCell(psiCell, message, manager::onExecuteReply) }

  override fun onDisplayData(message: JupyterMessage): Unit = invokeLaterWriteAction(
      JupyterCellExecutionManagerCreateCellExecutionCallbackOnDisplayDataClosure1x1(this, message))

  override fun onClearOutput(message: JupyterMessage): Unit = invokeLaterWriteAction(
      JupyterCellExecutionManagerCreateCellExecutionCallbackOnClearOutputClosure1x1(this, message))

  override fun onInputRequest(message: JupyterInputRequestMessage) = invokeLaterWriteAction { manager.onInputRequest(psiCell, message) }
}
