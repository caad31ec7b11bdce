/*
 * Open exception for Jupyter execution failures; its message can be replaced after construction.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

open class JupyterExecutionException(override var message: String) : Exception(message)
