/*
 * Event carrying a notebook and the index of a removed cell.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

data class CellRemoved(val notebook: JupyterNotebook,
                       val index: Int) : JupyterEvent
