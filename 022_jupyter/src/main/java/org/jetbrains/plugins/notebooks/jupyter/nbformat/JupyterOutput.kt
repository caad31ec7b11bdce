/*
 * Exposes one cell output's JSON object together with its kind.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonObject

interface JupyterOutput {
  val json: JsonObject
  val outputType: JupyterOutputType
}
