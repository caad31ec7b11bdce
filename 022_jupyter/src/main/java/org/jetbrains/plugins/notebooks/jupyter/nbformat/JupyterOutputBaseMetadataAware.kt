/*
 * Gives an output's JSON metadata access: metadata lives under the output's own metadata key, and
 * createMetadata attaches a new empty object there. The output kind comes from a JupyterOutputBase
 * wrapping the same JSON object.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonObject

open class JupyterOutputBaseMetadataAware(override val json: JsonObject = JsonObject())
  : JupyterMetadataAwareBase(), JupyterOutput
{
  // Runs before delegate is set, because Kotlin initializes in declaration order, so nothing
  // reached from getMetadata may read outputType.
  init {
    getMetadata()
  }

  private val delegate = JupyterOutputBase(json)
  override val content get() = json
  override fun getMetadataInner(): JsonObject? = content["metadata"]?.asJsonObject
  final override fun createMetadata() = JsonObject().also { content.add("metadata", it) }
  override val outputType: JupyterOutputType get() = delegate.outputType
}
