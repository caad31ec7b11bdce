/*
 * Renders a table cell as the decimal text of an Int value; any other value, null included, leaves
 * the cell blank.
 */
package com.jetbrains.python.profiler

import com.intellij.ui.ColoredTableCellRenderer

import javax.swing.JTable

class CallCountCellRenderer : ColoredTableCellRenderer() {
  override fun customizeCellRenderer(table: JTable?, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
    if (value is Int) {
      append(value.toString())
    }
  }
}
