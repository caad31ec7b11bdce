/*
 * Passes a stored execute_input message to onExecuteInput for the callback's cell. That call
 * clears the cell's outputs unless the request's message id is ignored.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

internal class JupyterCellExecutionManagerCreateCellExecutionCallbackOnExecuteInputClosure1x1(private val callback: JupyterCellExecutionManagerCreateCellExecutionCallbackClosure, private val message: JupyterMessage) :
    () -> Unit {
    override fun invoke() {
        callback.manager.onExecuteInput(callback.psiCell, message)
    }
}
