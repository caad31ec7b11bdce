/*
 * Pairs a session identifier with the identifier of its kernel.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

data class JupyterSessionData(val sessionId: String, val kernelId: String)
