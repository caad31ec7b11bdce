/*
 * Names the two Jupyter operations whose arguments the command-line builder looks up.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

enum class JupyterCommand {
    START, LIST
}
