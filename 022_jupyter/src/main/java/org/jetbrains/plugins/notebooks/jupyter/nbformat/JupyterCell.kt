/*
 * Contract for a notebook cell with mutable type, execution count, collapse flag, source and
 * outputs, plus metadata and JSON export.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.intellij.lang.Language

interface JupyterCell : JupyterMetadataAware {

    var cellType: JupyterCellType

    val language: Language?

    var executionCount: Int?

    var isExecuting: Boolean

    var collapsed: Boolean

    var source: CharSequence

    var outputs: JupyterOutputs?

    fun asJson(): CharSequence

}
