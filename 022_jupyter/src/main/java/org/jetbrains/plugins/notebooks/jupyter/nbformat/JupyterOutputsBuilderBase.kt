/*
 * Keeps outputs set by callers and builds a JupyterOutputsBase whose array holds each output's
 * json object.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonArray

class JupyterOutputsBuilderBase : JupyterOutputsBuilder {
  override var outputs: List<JupyterOutput> = emptyList()

  override fun build(): JupyterOutputs? = JupyterOutputsBase(JsonArray().apply {
    for (it in outputs) {
      add(it.json)
    }
  })
}
