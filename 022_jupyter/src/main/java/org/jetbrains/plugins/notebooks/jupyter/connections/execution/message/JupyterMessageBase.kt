/*
 * Typed view over a raw Jupyter message JsonObject, where each property reads or writes a
 * top-level field named by the protocol schema, so edits change the shared json in place. Each
 * header read wraps a new JupyterMessageHeaderBase around the sub-object, and parse builds a view
 * from message text.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterMetadataAwareBase

/** Provides a view interface to raw JSON jupyter message */
open class JupyterMessageBase(final override val json: JsonObject,
                              internal val schema: JupyterProtocolSchema) : JupyterMetadataAwareBase(),
                                                                            JupyterMessage {
  init {
    // ensure metadata is always available (create a new empty one if missing)
    getMetadata()
  }

  /**
   * content returns the whole message object rather than the schema's content field, so the
   * metadata key is read and created at the top level of the message.
   */
  override val content
    get() = json

  override fun getMetadataInner(): JsonObject? = content["metadata"]?.asJsonObject

  final override fun createMetadata(): JsonObject {
    val metadata = JsonObject()
    content.add("metadata", metadata)
    return metadata
  }

  override var header: JupyterMessageHeader
    get() = json.getAsJsonObject(schema.headerFieldName).let {
      JupyterMessageHeaderBase(it, schema.JupyterProtocolHeaderSchema())
    }
    set(value) = json.add(schema.headerFieldName, value.json)

  override var parentHeader: JupyterMessageHeader?
    get() = json.getAsJsonObject(schema.parentHeaderFieldName).asJsonObject.let {
      when {
        it.entrySet().isNotEmpty() -> JupyterMessageHeaderBase(it, schema.JupyterProtocolHeaderSchema())
        else                       -> null
      }
    }
    set(value) = json.add(schema.parentHeaderFieldName, value?.json ?: JsonObject())

  override var buffers: List<String>?
    get() = json.getAsJsonArray(schema.buffersFieldName).map { it.asString }
    set(value) {
      // A null list leaves any existing buffers field as it was instead of removing it.
      if (value != null) json.add(schema.buffersFieldName, JsonArray().also { array -> value.forEach { array.add(it) } })
    }

  override var messageContent: JsonObject
    get() = json.getAsJsonObject(schema.contentFieldName)
    set(value) = json.add(schema.contentFieldName, value)

  override var channel: JupyterMessageChannel
    get() = JupyterMessageChannel.valueOf(json.get(schema.channelFieldsName).asString.toUpperCase())
    set(value) = json.addProperty("channel", value.value)

  override fun toString(): String = gson.toJson(json)
  /**
   * Equality and hashCode both use only the header's message id, so two messages with the same id
   * match whatever their content.
   */
  override fun equals(other: Any?) = header.messageId == (other as? JupyterMessage)?.header?.messageId
  override fun hashCode() = header.messageId.hashCode()


  companion object {
    val gson = Gson()

    fun parse(content: String, schema: JupyterProtocolSchema): JupyterMessage {
      return gson.fromJson(content, JsonObject::class.java).let { JupyterMessageBase(it, schema) }
    }
  }
}
