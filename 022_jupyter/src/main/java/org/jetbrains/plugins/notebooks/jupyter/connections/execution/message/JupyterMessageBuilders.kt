/*
 * Small factories for message parts: createHeader builds a header with the fixed username
 * "username" and the given session and type, createExecuteRequestContent fills code, the silent
 * flag and allow_stdin true, and createProtocolSchema asks the factory.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject

internal fun createHeader(sessionId: String?, messageType: JupyterMessageType, schema : JupyterProtocolSchema) : JupyterMessageHeader =
  JupyterMessageHeaderBuilderBase(
    username = "username",
    session = sessionId,
    messageType = messageType,
    schema = schema
  ).build()

internal fun createExecuteRequestContent(source: String, silent: Boolean) : JsonObject = JsonObject().apply {
  addProperty("code", source)
  addProperty("silent", silent)
  addProperty("allow_stdin", true)
}


// Obtain a protocol schema instance
internal fun createProtocolSchema(): JupyterProtocolSchema {
 return JupyterProtocolSchemaFactory.createSchema()
}
