/*
 * Describes a cell's outputs as both a JSON array and a list of parsed outputs, updated from
 * JupyterMessage instances.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonArray
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

interface JupyterOutputs {
  fun update(message: JupyterMessage)
  val json: JsonArray
  var outputs: List<JupyterOutput>
}
