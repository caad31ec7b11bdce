/*
 * Builds a shell-channel execute request carrying the source and silent flag, with a header for
 * the optional session and shared schema.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

internal class JupyterExecuteRequestMessageBuilder(
  source: String,
  sessionId: String? = null,
  schema: JupyterProtocolSchema = createProtocolSchema(),
  silent: Boolean
) : JupyterMessageBuilderBase(
  createHeader(
    sessionId,
    messageType = JupyterMessageType.EXECUTE_REQUEST,
    schema = schema
  ),
  content = createExecuteRequestContent(source, silent),
  channel = JupyterMessageChannel.SHELL,
  schema = schema
)
