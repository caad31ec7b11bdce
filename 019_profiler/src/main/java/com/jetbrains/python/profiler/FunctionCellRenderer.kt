/*
 * Draws a FunctionStat cell as its presentable name, built from name and file, with the file path
 * as tooltip; other values get no text.
 */
package com.jetbrains.python.profiler

import com.intellij.ui.ColoredTableCellRenderer

import javax.swing.JTable

class FunctionCellRenderer : ColoredTableCellRenderer() {

    override fun customizeCellRenderer(table: JTable?, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
        if (value is FunctionStat) {
            append(functionPresentableName(value.name, value.file))
            setToolTipText(value.file)
        }
    }
}
