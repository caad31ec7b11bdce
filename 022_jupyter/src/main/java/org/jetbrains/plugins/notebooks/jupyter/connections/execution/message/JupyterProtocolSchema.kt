/*
 * Names the JSON keys of a Jupyter protocol message and of its header for a given protocol
 * version; the open members let a subclass rename any key.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

open class JupyterProtocolSchema(val version: String, val isExplicit: Boolean = false) {
  /**
   * It is declared inner, so each header schema belongs to one schema instance and is created as
   * schema.JupyterProtocolHeaderSchema().
   */
  open inner class JupyterProtocolHeaderSchema {
    open val messageIdFieldName: String = "msg_id"
    open val usernameFieldName: String = "username"
    open val sessionFieldName: String = "session"
    open val dateFieldName: String = "date"
    open val messageTypeFieldName: String = "msg_type"
    open val versionFieldName: String = "version"
  }

  open val headerFieldName: String = "header"
  open val parentHeaderFieldName: String = "parent_header"
  open val contentFieldName: String = "content"
  open val buffersFieldName: String = "buffers"
  open val channelFieldsName: String = "channel"
}
