/*
 * Wraps a Jupyter notebook parsed from a reader as a mutable Gson tree that is edited in place.
 * The schema, chosen from that tree, gives every field name, and cell, stem-cell and kernel-spec
 * views are rebuilt from the tree on each read. Cell edits rewrite the cells array and then queue
 * change events to each registered listener on the application thread. `asSource` flattens the
 * stem cell and the cells into one text with `#%%` markers, and `asJson` serializes a deep copy.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.lang.Language
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.PlainTextLanguage
import java.io.Reader
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

class JupyterNotebookBase(reader: Reader) : JupyterMetadataAwareBase(), JupyterNotebook {

  companion object {
    private val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

    /**
     * Pretty-printed and keeps null-valued properties, so `asJson` output still has fields set to
     * null.
     */
    internal val gson =  GsonBuilder().serializeNulls().setPrettyPrinting().create()
  }

  /**
   * Must be set before `schema` further down, which reads it while the object is being built.
   */
  override val json = gson.fromJson(reader, JsonElement::class.java).asJsonObject

  override val stemCell: JupyterCell?
    get() = getStemCell(this, json, schema, language)
  override val cells: List<JupyterCell>
    get() = cellElements.map(::createCell).toList()
  override var kernelSpec: JupyterKernelSpec?
    get() {
      return JupyterKernelSpecBase.fromJson(json.getAsJsonObject(schema.metadataFieldName)
                                              ?.getAsJsonObject(schema.kernelSpecFieldName), schema)
    }
    set(value) {
      val metadata = json.getAsJsonObject(schema.metadataFieldName)
      if (value != null) {
        metadata.add(schema.kernelSpecFieldName,
                     JsonObject().apply {
                       addProperty(schema.kernelSpecNameFieldName, value.name)
                       addProperty(schema.kernelSpecLanguageFieldName, value.language)
                       addProperty(schema.kernelSpecDisplayNameFieldName, value.displayName)
                     })
      }
      else {
        metadata.remove(schema.kernelSpecFieldName)
      }
    }
  override val cellBuilder: JupyterCellBuilder
    get() = JupyterCellBuilderBase(this)
  override val outputsBuilder: JupyterOutputsBuilder
    get() = JupyterOutputsBuilderBase()
  override val language: Language
    get() {
      val language = schema.getLanguage.invoke(json)
      // A prefix match, so a kernel language such as "python3" also selects the Python dialect.
      return if (language != null && language.startsWith("python"))
        JupyterPyDialect
      else
        PlainTextLanguage.INSTANCE
    }

  override fun setStemCell(builder: JupyterCellBuilder) {
    checkCellBuilder(builder)
    // Round-tripping through a string gives a fresh tree that shares no nodes with the builder's
    // cell.
    val stemCell = gson.fromJson(builder.build().asJson().toString(), JsonElement::class.java).asJsonObject
    json.get(schema.metadataFieldName).asJsonObject.add(STEM_CELL_FIELD_NAME, stemCell)
  }

  override fun removeStemCell() {
    val metadata = json.get(schema.metadataFieldName).asJsonObject
    metadata.remove(STEM_CELL_FIELD_NAME)
  }

  override fun addCell(builder: JupyterCellBuilder, index: Int) {
    checkCellBuilder(builder)
    val oldCells = cellElements.toList()
    // Only an index up to the current size is accepted: an index equal to the size appends, and a
    // larger one is reported and ignored.
    if (index > oldCells.size) {
      println("Trying to add cell to index $index outside of cells range ${oldCells.size}")
      return
    }
    val cell = builder.build()
    val cellJson = gson.fromJson(cell.asJson().toString(), JsonElement::class.java).asJsonObject
    // The array is rebuilt and swapped in, not inserted into. For 3 cells and index 1, it holds
    // old 0, the new cell, then old 1 and old 2.
    val newCells = JsonArray(oldCells.size + 1)
    for (i in 0 until index) {
      newCells.add(oldCells[i])
    }
    newCells.add(cellJson)
    for (i in index until oldCells.size) {
      newCells.add(oldCells[i])
    }
    json.add(schema.cellFieldName, newCells)
    // The general change event is queued before the specific one.
    notifyListeners(NotebookChanged(this))
    notifyListeners(CellAdded(this, cell, index))
  }

  override fun removeCell(index: Int) {
    val cells = json.get(schema.cellFieldName)
    if (cells != null && cells.isJsonArray) {
      // Only an index past the end is reported and skipped. A missing or non-array cells field
      // makes the call do nothing.
      if (index >= cells.asJsonArray.size()) {
        println("Trying to remove cell from index $index outside of cells range " + cells.asJsonArray.size())
        return
      }
      cells.asJsonArray.remove(index)
      notifyListeners(NotebookChanged(this))
      notifyListeners(CellRemoved(this, index))
    }
  }

  private fun checkCellBuilder(builder: JupyterCellBuilder) {
    if (!builder.isCompatible(schema))
      throw JupyterNotebookException("Version of notebook cell builder $builder is incompatible with notebook version $schema")
  }

  /**
   * Drops array elements that are not JSON objects and logs an error when the cells field is
   * missing or not an array.
   */
  private val cellElements: Sequence<JsonObject>
    get() {
      val array = json.get(schema.cellFieldName)
      if (array != null && array.isJsonArray) {
        return array.asJsonArray.asSequence()
          .filterIsInstance<JsonObject>()
      }
      else {
        LOG.error("Can't find proper cells element: $array")
        return emptySequence()
      }
    }

  private fun createCell(content: JsonObject) =
    JupyterCellBase(this, content, schema, language)

  override val content get() = json

  override fun asSource(): CharSequence =
    StringBuilder().apply {
      // The newline only separates the stem cell from the cells, so no trailing newline is added
      // when there are no cells.
      stemCell?.also { append(it.source); if (cells.isNotEmpty()) append("\n") }

      cells.asSequence()
        .flatMap { cell -> sequenceOf("${cell.cellMarkerSource}${cell.source}") }
        .joinTo(this, separator = "\n")
    }

  private val JupyterCell.cellMarkerSource: CharSequence
    get() =
      getMetadata("name")?.asString
      ?: when (cellType) {
        JupyterCellType.RAW -> "#%% raw\n"
        JupyterCellType.MARKDOWN -> "#%% md\n"
        else -> "#%%\n"
      }

  /**
   * Serializes a copy, so printing never touches the live tree.
   */
  override fun asJson(): String = gson.toJson(json.deepCopy())

  // Listeners
  private val jupyterChangeListeners = mutableListOf<JupyterChangeListener>()

  override fun removeJupyterChangeListener(jupyterChangeListener: JupyterChangeListener) {
    jupyterChangeListeners.remove(jupyterChangeListener)
  }

  override fun addJupyterChangeListener(jupyterChangeListener: JupyterChangeListener) {
    jupyterChangeListeners.add(jupyterChangeListener)
  }

  internal fun notifyListeners(jupyterEvent: JupyterEvent) {
    jupyterChangeListeners.forEach {
      // Each listener call is posted for later and never runs on the caller's stack, so listeners
      // see the tree as it is when the call runs.
      ApplicationManager.getApplication().invokeLater {
        it.onEvent(jupyterEvent)
      }
    }
  }

  override val schema = JupyterNotebookSchemaFactory.createSchema(json)

  /**
   * Collects cell settings and metadata, then `build` copies them onto a new cell backed by an
   * empty JSON object.
   */
  private inner class JupyterCellBuilderBase(val notebook: JupyterNotebookBase,
                                             override var cellType: JupyterCellType = JupyterCellType.RAW,
                                             override var language: Language? = null,
                                             override var executionCount: Int? = null,
                                             override var collapsed: Boolean = false,
                                             override var source: CharSequence = "",
                                             var notebookLanguage: Language? = null)
    : JupyterMetadataAwareBase(), JupyterCellBuilder {
    override val content = JsonObject()


    // Accepts every schema, so `checkCellBuilder` never rejects this builder.
    override fun isCompatible(notebookSchema: JupyterNotebookSchema): Boolean = true

    override fun build(): JupyterCell {
      // An explicit cell language wins over `notebookLanguage`, and `cellBuilder` leaves that
      // null.
      return JupyterCellBase(notebook, JsonObject(), schema, language ?: notebookLanguage).also { cell ->
        cell.cellType = cellType
        // Only code cells have an execution count.
        if (cellType == JupyterCellType.CODE) cell.executionCount = executionCount
        cell.source = source
        cell.collapsed = collapsed
        // Copies only metadata keys whose value is non-null.
        keys.forEach { key ->
          getMetadata(key)?.let {
            cell.setMetadata(key, it)
          }
        }
      }
    }
  }
}

/**
 * Returns null when the schema finds no stem cell or its source string is empty, so an empty stem
 * cell counts as absent.
 */
internal fun getStemCell(notebook: JupyterNotebookBase,
                         content: JsonObject,
                         schema: JupyterNotebookSchema,
                         language: Language): JupyterCellBase? {

  val stemCellContent = schema.getStemCell.invoke(content) ?: return null

  return if (stemCellContent.asJsonObject[schema.cellSourceFieldName].asString.isEmpty()) null
         else JupyterCellBase(notebook, stemCellContent.asJsonObject, schema, language)
}
