/*
 * Implements a notebook cell as a live view over a Gson JsonObject, using field names taken from
 * the notebook schema rather than fixed keys. Getters read the current JSON on every call, so
 * nothing is cached. Setters other than isExecuting go through runWithNotification, which applies
 * the edit and then sends a NotebookChanged event to the owning notebook.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.lang.Language
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType.*

class JupyterCellBase(private val jupyterNotebook: JupyterNotebookBase,
                      private val json: JsonObject,
                      private val schema: JupyterNotebookSchema,
                      private val notebookLanguage: Language?) : JupyterMetadataAwareBase(), JupyterCell {

    override val language: Language?
        get() {
            // Markdown cells always use Markdown; code cells inherit the notebook language, which
            // may be null; all other types get null.
            return when(cellType) {
                MARKDOWN -> MarkdownLanguage.INSTANCE
                CODE -> notebookLanguage
                else -> null
            }
        }

    override var cellType: JupyterCellType
        get() {
            return try {
                // A missing field, a non-string value or an unknown name throws and falls back to
                // UNDEFINED; "code" maps to CODE.
                val typeString = json.get(schema.cellTypeFieldName).asString

                JupyterCellType.valueOf(typeString.toUpperCase())
            } catch (exception: Exception) {
                UNDEFINED
            }
        }
        set(value) = runWithNotification {
            // Returning early keeps an existing execution count and outputs from being reset.
            if (value == cellType) return@runWithNotification

            json.addProperty(schema.cellTypeFieldName, value.name.toLowerCase())

            // Code cells get a null execution count and an empty outputs array; every other type
            // drops both fields.
            when(value) {
                CODE -> {
                    json.add(schema.cellExecutionCountFieldName, JsonNull.INSTANCE)
                    json.add(schema.cellOutputsFieldName, JsonArray())
                }
                else -> {
                    json.remove(schema.cellExecutionCountFieldName)
                    json.remove(schema.cellOutputsFieldName)
                }
            }
        }

    override var executionCount: Int?
        get() = json.get(schema.cellExecutionCountFieldName)?.takeUnless { it.isJsonNull }?.asInt
        set(value) = runWithNotification {
            json.addProperty(schema.cellExecutionCountFieldName, value)
        }

    override var isExecuting: Boolean
        get() = getMetadata(schema.cellIsExecutingMetadataFieldName)?.asBoolean ?: false
        set(value) = setMetadata(schema.cellIsExecutingMetadataFieldName, JsonPrimitive(value))

    override var collapsed: Boolean
        get() = json.get(schema.cellMetadataFieldName).asJsonObject.get(schema.cellCollapsedFieldName).asBoolean
        set(value) = runWithNotification {
            // If metadata is missing or not an object, a new empty object is attached first and
            // then the flag is set inside it.
            val metadata = json.get(schema.cellMetadataFieldName)?.takeIf { it.isJsonObject }?.asJsonObject
                ?: JsonObject().also { json.add(schema.cellMetadataFieldName, it) }
            metadata.addProperty(schema.cellCollapsedFieldName, value)
        }

    override var source: CharSequence
        get() {
            val source = json.get(schema.cellSourceFieldName)

            // Array-form source is joined with no separator, so ["a\n", "b"] reads as "a\nb".
            return if (source.isJsonArray) {
                source.asJsonArray.joinToString("") { it.asString }
            } else {
                source.asString
            }
        }
        set(value) = runWithNotification {
            json.addProperty(schema.cellSourceFieldName, value.toString())
        }

    // Each read wraps the stored array in a new JupyterOutputsBase; an absent field gives null.
    override var outputs: JupyterOutputs?
        get() = json.get(schema.cellOutputsFieldName)?.let { JupyterOutputsBase(it.asJsonArray) }
        set(value) = runWithNotification {
            // A null value writes an empty array instead of removing the field; each output
            // contributes its own JSON element.
            val array = JsonArray()

            value?.outputs?.forEach { output -> array.add(output.json) }

            json.add(schema.cellOutputsFieldName, array)
        }

    override val content get() = json

    override fun asJson(): CharSequence = JupyterNotebookBase.gson.toJson(json)

    // Mutation runs before notifying, so listeners see updated JSON; the event names the notebook,
    // not the cell.
    private fun runWithNotification(runnable: () -> Unit) {
        runnable()

        jupyterNotebook.notifyListeners(NotebookChanged(jupyterNotebook))
    }
}
