/*
 * Holds message parts as plain properties, and build writes them one by one through the setters of
 * a new JupyterMessageBase over an empty JsonObject, so the schema picks the field names and each
 * call yields a separate message.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject

/** Simple builder for jupyter messages */
open class JupyterMessageBuilderBase(
  override var header : JupyterMessageHeader,
  override var parentHeader : JupyterMessageHeader? = null,
  override var buffers : List<String> = emptyList(),
  override var content: JsonObject,
  override var channel : JupyterMessageChannel,
  override val schema : JupyterProtocolSchema
) : JupyterMessageBuilder {
  /** JupyterMessage creation */
  override fun build(): JupyterMessage = JupyterMessageBase(JsonObject(), schema)
    .also { message ->
      message.header = header
      message.parentHeader = parentHeader
      message.buffers = buffers
      message.messageContent = content
      message.channel = channel
    }
}
