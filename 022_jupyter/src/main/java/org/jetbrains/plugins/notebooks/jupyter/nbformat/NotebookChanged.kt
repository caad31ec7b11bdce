/*
 * Event carrying the changed notebook; data class equality compares by that notebook.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

data class NotebookChanged(val notebook: JupyterNotebook) : JupyterEvent
