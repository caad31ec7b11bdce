/*
 * A Jupyter server reached through connection parameters, with a client and a cached list of
 * kernel specs refreshed by updateKernelSpecs.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.Disposable
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface JupyterServer : Disposable {
  val connectionParameters: JupyterConnectionParameters
  val client: JupyterClient
  val kernelSpecs: List<JupyterKernelSpec>
  fun updateKernelSpecs()
}
