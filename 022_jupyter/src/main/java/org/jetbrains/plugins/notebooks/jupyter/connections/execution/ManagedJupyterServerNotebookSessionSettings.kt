/*
 * Settings that pair a notebook session with the JupyterServerExecution it runs on, and route
 * visitors to the visit overload for this type.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution

class ManagedJupyterServerNotebookSessionSettings(
  val jupyterServerExecution: JupyterServerExecution,
  session: JupyterNotebookSession
) : JupyterNotebookSessionSettings(session) {
  override fun <T> accept(visitor: JupyterNotebookRuntimeSettings.Visitor<T>) = visitor.visit(this)
}
