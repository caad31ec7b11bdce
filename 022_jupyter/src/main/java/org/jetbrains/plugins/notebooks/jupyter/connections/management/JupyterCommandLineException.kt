/*
 * Signals that no runnable Jupyter command could be built for the project.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

class JupyterCommandLineException(message: String) : Exception(message)
