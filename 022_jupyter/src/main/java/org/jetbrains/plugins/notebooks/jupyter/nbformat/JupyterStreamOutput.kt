/*
 * Views a stream output JSON object with a name and text array, and builds one from a message's
 * name and text.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

class JupyterStreamOutput(output: JupyterOutput) : JupyterOutputBase(output.json) {

  val name: String = json.get("name").asString
  /**
   * Read once at construction, so later appends to the JSON text array are not reflected here.
   */
  val text = json.getAsJsonArray("text").map { it.asString }

  companion object {
    fun fromMessage(message: JupyterMessage) = JupyterOutputBase(JsonObject().apply {
      addProperty("name", message.messageContent.get("name").asString)
      add("text", JsonArray().apply { add(message.messageContent.get("text").asString) })
    }).apply {
      setOutputType(message)
    }.let { JupyterStreamOutput(it) }
  }
}
