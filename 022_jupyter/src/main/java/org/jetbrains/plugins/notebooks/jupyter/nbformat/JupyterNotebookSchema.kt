/*
 * Holds the JSON field names and lookups used to read a Jupyter notebook of a given major and
 * minor format version, plus constants for text cell markers. Constructing an instance whose
 * isExplicit flag is false logs a warning once. The getLanguage and getStemCell lambdas walk the
 * notebook's top-level metadata object using the names below. Subclasses can override the open
 * cell field names and the output type map.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.openapi.diagnostic.Logger
import java.lang.invoke.MethodHandles

open class JupyterNotebookSchema(
  val version: Int,
  val minorVersion: Int,
  val isExplicit: Boolean = false
) {
  init {
    if (!isExplicit) {
      LOG.warn("No explicit schema definition for notebook version $version.$minorVersion")
    }
  }

  companion object {
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  val metadataFieldName = "metadata"
  val kernelSpecFieldName = "kernelspec"
  val kernelSpecDisplayNameFieldName = "display_name"
  val kernelSpecLanguageFieldName = "language"
  val kernelSpecNameFieldName = "name"

  /**
   * Yields null when metadata, kernelspec or language is absent; a value present but not an object
   * makes Gson's asJsonObject throw instead.
   */
  val getLanguage: (JsonObject) -> String? = {
    it[metadataFieldName]?.asJsonObject?.get(kernelSpecFieldName)?.asJsonObject?.get(kernelSpecLanguageFieldName)?.asString
  }

  /**
   * Reads the stem_cell entry from notebook metadata, returning it raw without checking its shape.
   */
  val getStemCell: (JsonObject) -> JsonElement? = {
    it[metadataFieldName]?.asJsonObject?.get(STEM_CELL_FIELD_NAME)
  }
  
  val cellOutputsFieldName = "outputs"

  val cellMetadataFieldName = "metadata"

  open val cellFieldName = "cells"
  open val cellTypeFieldName = "cell_type"
  open val cellExecutionCountFieldName = "execution_count"
  open val cellCollapsedFieldName = "collapsed"
  open val cellSourceFieldName = "source"
  open val cellIsExecutingMetadataFieldName = "is_executing"

  /**
   * Maps each output_type string to its enum constant; the keys match the value strings in
   * JupyterOutputType.
   */
  open val outputTypes = hashMapOf(
    "stream" to JupyterOutputType.STREAM,
    "display_data" to JupyterOutputType.DISPLAY_DATA,
    "execute_result" to JupyterOutputType.EXECUTE_RESULT,
    "error" to JupyterOutputType.ERROR
  )

}

const val STEM_CELL_FIELD_NAME = "stem_cell"
const val CELL_MARKER = "#%%"
const val MARKDOWN_CELL_SUFFIX = " md"
const val RAW_CELL_SUFFIX = " raw"
