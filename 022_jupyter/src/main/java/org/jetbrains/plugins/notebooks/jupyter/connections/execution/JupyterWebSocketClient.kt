/*
 * A client contract with two operations: send a string payload, then close.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

interface JupyterWebSocketClient {

  fun send(content: String)

  fun close()

}
