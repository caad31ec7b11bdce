/*
 * Executable file names tried, in declaration order, inside each interpreter home.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

internal enum class JupyterExecutable(val executable: String) {
    WINDOWS("jupyter-notebook.exe"),
    UNIX("jupyter")
}
