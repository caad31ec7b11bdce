/*
 * Creates protocol schemas and marks only version "5.1", which is also the default, as explicit;
 * for example, "5.0" yields isExplicit false.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

object JupyterProtocolSchemaFactory {
  fun createSchema(version: String = "5.1"): JupyterProtocolSchema {
    return when (version) {
      "5.1" -> JupyterProtocolSchema(version, true)
      else -> JupyterProtocolSchema(version, false)
    }
  }
}
