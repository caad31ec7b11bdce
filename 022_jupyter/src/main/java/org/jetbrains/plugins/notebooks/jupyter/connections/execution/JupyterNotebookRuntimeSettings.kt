/*
 * Runtime settings are dispatched by a visitor. Each accept calls the visit overload for its own
 * type, so a new settings kind needs a new Visitor method.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

interface JupyterNotebookRuntimeSettings {
        fun <T> accept(visitor: Visitor<T>): T

        interface Visitor<out T> {
                fun visit(settings: JupyterNotebookOfflineSettings): T
                fun visit(settings: JupyterNotebookSessionSettings): T
                fun visit(settings: ManagedJupyterServerNotebookSessionSettings): T
        }
}
