/*
 * Unchecked error raised when a notebook operation cannot be applied.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

open class JupyterNotebookException(message: String) : RuntimeException(message)
