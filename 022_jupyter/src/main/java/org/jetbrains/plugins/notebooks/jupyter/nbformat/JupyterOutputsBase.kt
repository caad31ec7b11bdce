/*
 * Keeps notebook outputs as a Gson JSON array and folds kernel messages into it. The outputs
 * getter builds new JupyterOutputBase wrappers on every read. STREAM messages extend an existing
 * output with the same stream name. Other types go through fromMessage, and types it does not map
 * are ignored. The companion update creates an empty instance when given null, then applies the
 * message.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonArray
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType

class JupyterOutputsBase(override val json: JsonArray = JsonArray()) : JupyterOutputs {

  override var outputs: List<JupyterOutput>
    get() = json.asSequence().map { JupyterOutputBase(it.asJsonObject) }.toList()
    set(value) {
      // Replaces the existing entries with the given outputs.
      while (json.size() > 0) json.remove(0)
      value.forEach { json.add(it.json) }
    }


  override fun update(message: JupyterMessage) {
    when (message.header.messageType) {
      JupyterMessageType.STREAM -> updateStreamOutput(message)
      else -> fromMessage(message)?.json?.let { json.add(it) }
    }
  }

  // Appends the text to the existing output of the same stream, or adds a new stream output
  private fun updateStreamOutput(message: JupyterMessage) {
    val stream = message.messageContent.get("name").asString
    // Only the first output whose name equals the message's stream name receives the text, as a
    // new array element.
    outputs.firstOrNull { it.outputType == JupyterOutputType.STREAM && it.json.get("name").asString == stream }
      ?.apply { json.getAsJsonArray("text").add(message.messageContent.get("text").asString) }
    ?: json.add(JupyterStreamOutput.fromMessage(message).json)
  }

  companion object {
    fun update(outputs: JupyterOutputs?, message: JupyterMessage) = (outputs ?: JupyterOutputsBase()).apply {
      update(message)
    }

    fun fromMessage(message: JupyterMessage): JupyterOutput? {
      return when (message.header.messageType) {
        JupyterMessageType.STREAM -> JupyterStreamOutput.fromMessage(message)
        JupyterMessageType.EXECUTE_RESULT -> JupyterExecuteResultOutput.fromMessage(message)
        JupyterMessageType.DISPLAY_DATA -> JupyterDisplayDataOutput.fromMessage(message)
        JupyterMessageType.ERROR -> JupyterErrorOutput.fromMessage(message)
        else -> null
      }
    }
  }
}
