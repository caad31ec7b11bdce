/*
 * Bundles a found Jupyter executable, its arguments and owning interpreter home.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

internal data class JupyterCommandLine(val executablePath: String, val parameters: List<String>, val sdkHomePath: String)
