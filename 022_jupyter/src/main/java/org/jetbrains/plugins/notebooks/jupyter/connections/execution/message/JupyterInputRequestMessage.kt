/*
 * Views a received input request through its delegate, exposing prompt text and a password flag.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

class JupyterInputRequestMessage(
  jupyterMessage: JupyterMessage
) : JupyterMessage by jupyterMessage {
  val prompt: String?
    get() = messageContent["prompt"]?.asString.takeIf { !it.isNullOrEmpty() }
  val isPassword: Boolean
    get() = messageContent["password"]?.asBoolean ?: false
}
