/*
 * Builds the content object for an execute_input message, holding the given code under "value".
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject

fun createExecuteInputContent(input: String): JsonObject {
  val content = JsonObject()
  content.addProperty("value", input)
  return content
}
