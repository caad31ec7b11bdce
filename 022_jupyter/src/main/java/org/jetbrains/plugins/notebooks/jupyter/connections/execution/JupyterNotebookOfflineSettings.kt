/*
 * Holds the settings for running a notebook without a live session: connection parameters plus a
 * kernel spec, with value equality from the data class.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

data class JupyterNotebookOfflineSettings(
        val connectionParameters: JupyterConnectionParameters,
        val kernelSpec: JupyterKernelSpec
) : JupyterNotebookRuntimeSettings {
        override fun <T> accept(visitor: JupyterNotebookRuntimeSettings.Visitor<T>): T {
                return visitor.visit(this)
        }
}
