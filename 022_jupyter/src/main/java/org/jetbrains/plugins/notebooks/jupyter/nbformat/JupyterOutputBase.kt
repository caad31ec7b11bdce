/*
 * Wraps one output's JSON and works out its kind from the output_type field on every read.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonObject
import java.util.Locale

open class JupyterOutputBase(override val json: JsonObject = JsonObject()) : JupyterOutput {
  /**
   * For example, "display_data" uppercases to DISPLAY_DATA; a missing field or an unknown string
   * throws.
   */
  override val outputType: JupyterOutputType get() =
    JupyterOutputType.valueOf(json["output_type"].asString.toUpperCase(Locale.ROOT))
}
