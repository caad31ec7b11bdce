/*
 * Holds a kernel spec as a data class and builds one from two JSON shapes. The first is notebook
 * metadata, whose field names come from the schema. The second is a server entry, with the details
 * nested under spec. Both factories return null on null input or when any required string field is
 * absent.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * argv is a JVM transient field, so Gson skips it when serializing. It still counts in data-class
 * equality.
 */
internal data class JupyterKernelSpecBase(override val displayName : String,
                                          override val language: String,
                                          override val name: String,
                                          @Transient override val argv: List<String>? = null) : JupyterKernelSpec {
  companion object {
    fun fromJson(json : JsonObject?, notebookSchema : JupyterNotebookSchema) : JupyterKernelSpec? {
      // fromJson never supplies argv, so it stays null.
      return if (json == null) null
      else JupyterKernelSpecBase(
        json[notebookSchema.kernelSpecDisplayNameFieldName]?.asString ?: return null,
        json[notebookSchema.kernelSpecLanguageFieldName]?.asString    ?: return null,
        json[notebookSchema.kernelSpecNameFieldName]?.asString        ?: return null)
    }

    fun fromServerJson(json: JsonObject?): JupyterKernelSpec? {
      if (json == null) return null

      val name = json["name"]?.asString ?: return null
      val spec = json["spec"]?.asJsonObject ?: return null

      val displayName = spec["display_name"]?.asString ?: return null
      val language = spec["language"]?.asString ?: return null
      // A non-primitive argv entry becomes an empty string, so the list keeps its length. A
      // missing argv stays null.
      val argv = spec["argv"]?.asJsonArray?.map {
        (it as? JsonPrimitive)?.asString ?: ""
      }?.toList()

      return JupyterKernelSpecBase(displayName, language, name, argv)
    }
  }
}
