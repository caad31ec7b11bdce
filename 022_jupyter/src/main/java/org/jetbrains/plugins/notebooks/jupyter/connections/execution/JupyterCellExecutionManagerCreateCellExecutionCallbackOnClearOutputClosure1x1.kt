/*
 * Clears one cell's outputs when invoked. It calls updateCell for the stored callback's cell and
 * message, with clearOutputs as the update, so the change is applied through updateCell's write
 * action.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

internal class JupyterCellExecutionManagerCreateCellExecutionCallbackOnClearOutputClosure1x1(
    private val callback: JupyterCellExecutionManagerCreateCellExecutionCallbackClosure,
    private val message: JupyterMessage
) : () -> Unit {
    override fun invoke() {
        callback.manager.updateCell(
            callback.psiCell,
            message,
            { notebook, cellIndex, message ->
                callback.manager.clearOutputs(notebook, cellIndex, message)
            }
        )
    }
}
