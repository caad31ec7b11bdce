/*
 * Builds the stdin-channel reply answering a kernel's input request, carrying the typed input
 * under a header for the optional session.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

internal class JupyterInputReplyMessageBuilder(
  input: String,
  sessionId: String? = null,
  schema: JupyterProtocolSchema = createProtocolSchema()
) : JupyterMessageBuilderBase(
  createHeader(
    sessionId,
    messageType = JupyterMessageType.INPUT_REPLY,
    schema = schema
  ),
  content = createExecuteInputContent(input),
  channel = JupyterMessageChannel.STDIN,
  schema = schema
)
