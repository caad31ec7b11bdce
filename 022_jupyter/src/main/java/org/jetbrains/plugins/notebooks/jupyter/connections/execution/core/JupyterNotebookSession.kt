/*
 * A notebook's connection to one kernel on a Jupyter server: it exposes the kernel client and spec
 * and sends code or raw messages with a result callback.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.Disposable
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface JupyterNotebookSession : Disposable {
  val jupyterServer: JupyterServer
  val kernelName: String
  val kernelClient: JupyterKernelClient
  val kernelSpec: JupyterKernelSpec

  fun execute(code: String, onMessageCreated: (String) -> Unit, callback: JupyterCellExecutionCallback, silent: Boolean)

  fun sendMessage(message: JupyterMessage, callback: JupyterCellExecutionCallback)
}
