/*
 * Contract for setting, reading and removing JSON metadata entries by key, and for listing the
 * keys present.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonElement

interface JupyterMetadataAware {
  val keys: Set<String>

  fun setMetadata(key: String, value: JsonElement)
  fun getMetadata(key: String): JsonElement?
  fun removeMetadata(key: String)
}
