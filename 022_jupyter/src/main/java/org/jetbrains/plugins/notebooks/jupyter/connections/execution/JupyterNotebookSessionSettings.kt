/*
 * Holds settings backed by a live notebook session. Because overloads are chosen by static type,
 * an open subclass that inherits accept still reaches the session overload.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession

open class JupyterNotebookSessionSettings(val session: JupyterNotebookSession) : JupyterNotebookRuntimeSettings {
        override fun <T> accept(visitor: JupyterNotebookRuntimeSettings.Visitor<T>): T {
                return visitor.visit(this)
        }
}
