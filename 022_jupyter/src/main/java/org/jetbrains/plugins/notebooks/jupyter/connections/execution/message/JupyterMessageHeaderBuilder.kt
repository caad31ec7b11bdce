package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

/** Interface for jupyter message header builder */
interface JupyterMessageHeaderBuilder {
  val messageId : String
  var username : String
  var session : String?
  var date : String?
  val messageType : JupyterMessageType
  /**
   * The schema decides the JSON field names the built header uses.
   */
  val schema : JupyterProtocolSchema
  /**  Creation of jupyter message header instance from builder  */
  fun build(): JupyterMessageHeader
}
