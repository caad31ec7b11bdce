/*
 * Callback that receives notebook events such as cell additions and removals.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

interface JupyterChangeListener {

    fun onEvent(jupyterEvent: JupyterEvent)

}
