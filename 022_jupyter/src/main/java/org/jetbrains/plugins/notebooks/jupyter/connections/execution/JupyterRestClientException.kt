/*
 * Base unchecked exception for Jupyter REST calls that get an unexpected status.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

open class JupyterRestClientException(message: String) : RuntimeException(message)
