/*
 * Adds a display_data message to one cell's outputs when invoked. It calls updateCell with
 * onDisplayData as the update, using the cell and manager held by the stored callback.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

internal class JupyterCellExecutionManagerCreateCellExecutionCallbackOnDisplayDataClosure1x1(private val callback: JupyterCellExecutionManagerCreateCellExecutionCallbackClosure, private val message: JupyterMessage) : () -> Unit {
    override fun invoke() {
        callback.manager.updateCell(
            callback.psiCell,
            message,
            { notebook, cellIndex, message ->
                callback.manager.onDisplayData(notebook, cellIndex, message)
            }
        )
    }
}
