/*
 * Mutable description of a cell that reports whether it fits a notebook schema and builds a
 * JupyterCell.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.intellij.lang.Language

interface JupyterCellBuilder : JupyterMetadataAware {

    var cellType: JupyterCellType

    var language: Language?

    var executionCount: Int?

    var collapsed: Boolean

    var source: CharSequence

    fun isCompatible(notebookSchema: JupyterNotebookSchema): Boolean

    fun build(): JupyterCell

}
