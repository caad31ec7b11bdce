/*
 * Keeps metadata in content.metadata.pycharm of a JSON object that the subclass supplies. Every
 * accessor goes through getMetadata(), which creates the missing objects on first use. So even a
 * read such as keys or getMetadata(key) can add empty metadata and pycharm objects to content.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonElement
import com.google.gson.JsonObject

abstract class JupyterMetadataAwareBase : JupyterMetadataAware{
  protected abstract val content: JsonObject

  fun getMetadata() = getMetadataInner() ?: createMetadata()

  open fun getMetadataInner() = content["metadata"]?.asJsonObject?.get("pycharm")?.asJsonObject
  open fun createMetadata(): JsonObject {
    if (content.has("metadata"))
      // Reached only when pycharm is absent, so this add does not overwrite existing data.
      content["metadata"].asJsonObject.add("pycharm", JsonObject())
    else
      content.add("metadata", JsonObject().also {
        it.add("pycharm", JsonObject())
      })
    return content["metadata"].asJsonObject["pycharm"].asJsonObject
  }

  override val keys: Set<String>
    get() = getMetadata().keySet()

  override fun getMetadata(key: String) = getMetadata()[key]

  override fun removeMetadata(key: String) { getMetadata().remove(key) }

  override fun setMetadata(key: String, value: JsonElement) {
    getMetadata().add(key, value)
  }
}
