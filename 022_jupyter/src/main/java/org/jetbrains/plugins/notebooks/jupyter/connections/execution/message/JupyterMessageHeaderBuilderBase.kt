/*
 * Collects header fields for an outgoing kernel message, with the message id defaulting to a
 * random UUID, and turns them into a header whose JSON keys come from the given protocol schema.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject
import java.util.UUID
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterMetadataAwareBase

open class JupyterMessageHeaderBuilderBase(
  override val messageId: String = UUID.randomUUID().toString(),
  override var username: String = "username",
  override var session: String? = null,
  override var date: String? = null,
  override var messageType: JupyterMessageType,
  override val schema: JupyterProtocolSchema
) : JupyterMetadataAwareBase(), JupyterMessageHeaderBuilder {

  override val content: JsonObject = JsonObject()

  override fun build(): JupyterMessageHeader {
    // Each call builds a new header over an empty JSON object and copies in the current values,
    // while the version always comes from the schema.
    return JupyterMessageHeaderBase(JsonObject(), schema.JupyterProtocolHeaderSchema()).also {
      it.messageId = messageId
      it.username = username
      it.session = session
      it.date = date
      it.messageType = messageType
      it.version = schema.version
    }
  }

}
