package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject

/** View interface for jupyter message header */
interface JupyterMessageHeader {
  val json: JsonObject
  /**
   * The message id is the only field used for message equality and hashing.
   */
  val messageId: String // Message id
  val username: String // user name
  val session: String? // session id
  val date: String? // date
  val messageType: JupyterMessageType // message type
  val version: String? // optional
}
