/*
 * Builds a JupyterNotebookSchema from a notebook's top-level JSON by reading nbformat and
 * nbformat_minor. Missing version fields log an error and fall back to 4.4. Only versions 4.0
 * through 4.4 get an explicit schema; any other version gets a non-explicit one, which logs its
 * own warning.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonObject
import com.intellij.openapi.diagnostic.Logger
import java.lang.invoke.MethodHandles

object JupyterNotebookSchemaFactory {
  private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  private const val VERSION_FIELD_NAME = "nbformat"
  private const val MINOR_VERSION_FIELD_NAME = "nbformat_minor"

  fun createSchema(content: JsonObject): JupyterNotebookSchema {
    // A field that is present but not numeric makes asInt throw rather than reaching the 4.4
    // fallback.
    val version = content[VERSION_FIELD_NAME]?.asInt
    val minorVersion = content[MINOR_VERSION_FIELD_NAME]?.asInt
    return if (version != null && minorVersion != null) {
      createSchema(version, minorVersion)
    }
    else {
      LOG.error("Can't retrieve notebook version from the content: $content")
      createSchema(4, 4)
    }
  }

  private fun createSchema(version: Int, minorVersion: Int): JupyterNotebookSchema {
    if (version < 4) {
      LOG.warn("Undefined notebook version encountered: $version")
    }
    return when(version) {
      // For example, 4.5 yields a non-explicit schema, and 3.0 logs the warning above and then the
      // schema's own warning.
      4 -> when (minorVersion) {
        in 0..4 -> JupyterNotebookSchema(version, minorVersion, true)
        else -> JupyterNotebookSchema(version, minorVersion, false)
      }
      else -> JupyterNotebookSchema(version, minorVersion, false)
    }
  }
}
