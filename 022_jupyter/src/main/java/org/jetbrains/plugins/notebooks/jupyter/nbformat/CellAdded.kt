/*
 * Event carrying a notebook, the inserted cell and its index.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

data class CellAdded(val notebook: JupyterNotebook,
                     val cell: JupyterCell,
                     val index: Int) : JupyterEvent
