/*
 * Contract for an editable notebook that adds cells, kernel spec, language and backing JSON to
 * metadata access. Cells are inserted from a JupyterCellBuilder at an index. The whole notebook
 * renders as source text or as JSON, and JupyterChangeListener instances are attached and detached
 * explicitly.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.google.gson.JsonObject
import com.intellij.lang.Language

interface JupyterNotebook : JupyterMetadataAware {
  val schema: JupyterNotebookSchema
  val stemCell: JupyterCell?
  val cells: List<JupyterCell>
  val language: Language
  var kernelSpec: JupyterKernelSpec?
  val json: JsonObject

  val cellBuilder: JupyterCellBuilder
  val outputsBuilder: JupyterOutputsBuilder

  fun setStemCell(builder: JupyterCellBuilder)
  fun removeStemCell()
  fun addCell(builder: JupyterCellBuilder, index: Int)
  fun removeCell(index: Int)

  fun asSource(): CharSequence
  fun asJson(): CharSequence

  fun addJupyterChangeListener(jupyterChangeListener: JupyterChangeListener)
  fun removeJupyterChangeListener(jupyterChangeListener: JupyterChangeListener)
}
