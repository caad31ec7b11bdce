/*
 * Typed view over a header JsonObject in which each property reads or writes the field named by
 * the header schema, changing the wrapped json in place. The setters of session and version skip
 * null and keep any old value. messageType falls back to NONE when the stored string matches no
 * enum constant.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject
import com.intellij.openapi.diagnostic.Logger
import java.lang.invoke.MethodHandles

/** Basic implementation of jupyter message view interface for JSON representation  */
class JupyterMessageHeaderBase(override val json: JsonObject, private val schema: JupyterProtocolSchema.JupyterProtocolHeaderSchema) :
  JupyterMessageHeader {
  override var messageId : String
    get() = json.get(schema.messageIdFieldName).asString
    set(value) = json.addProperty(schema.messageIdFieldName, value)

  override var username : String
    get() = json.get(schema.usernameFieldName).asString
    set(value) = json.addProperty(schema.usernameFieldName,value)

  override var session : String?
    get() = json.get(schema.sessionFieldName).asString
    set(value) { value?.let { json.addProperty(schema.sessionFieldName,value) } }

  override var date : String?
    get() = json.get(schema.dateFieldName).asString
    set(value) = json.addProperty(schema.dateFieldName,value)

  override var messageType : JupyterMessageType //Received from jupyter, not necessarily a value known to JupyterMessageType.
    get() = try {
     // The wire string is upper-cased to find the constant, so "status" is looked up as STATUS; a
     // missing field throws on asString and also ends in the catch.
     JupyterMessageType.valueOf(json.get(schema.messageTypeFieldName).asString.toUpperCase())
    }
    catch (e: Exception ) {
      // some strings received from JUPYTER do not belong to JupyterMessageType
      LOG.warn("Message of unknown type: $json")
      JupyterMessageType.NONE
    }
    set(value) = json.addProperty(schema.messageTypeFieldName,value.value)

  override var version : String?
    get() = json.get(schema.versionFieldName).asString
    set(value) {value?.let{ json.addProperty(schema.versionFieldName,value)}}


  override fun toString(): String = JupyterMessageBase.gson.toJson(json)

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
}
