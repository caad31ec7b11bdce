package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject

/** Builder for jupyter messages */
interface JupyterMessageBuilder {
  /** Jupyter message header field mutable property */
  var header: JupyterMessageHeader
  /** Jupyter message parent header field mutable property */
  var parentHeader: JupyterMessageHeader?
  /** Jupyter message buffers field mutable property */
  var buffers: List<String>
  /** Jupyter message content field mutable property */
  var content: JsonObject
  /** Jupyter message channel field mutable property */
  var channel: JupyterMessageChannel
  /** Jupyter protocol schema used for the built message instance */
  val schema: JupyterProtocolSchema

  /**  Creation of jupyter message from builder  */
  fun build(): JupyterMessage
}
