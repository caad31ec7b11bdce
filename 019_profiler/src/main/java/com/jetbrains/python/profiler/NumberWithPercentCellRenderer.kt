/*
 * Renders an integer cell as the number followed by its gray percentage of totalMs; other values
 * get no text.
 */
package com.jetbrains.python.profiler

import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes

import javax.swing.JTable

class NumberWithPercentCellRenderer(val totalMs: Int) : ColoredTableCellRenderer() {

    override fun customizeCellRenderer(table: JTable?, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
        if (value is Int) {
            append(value.toString())
            val format = percent(value, totalMs)
            append(format, SimpleTextAttributes.GRAY_ATTRIBUTES)
            // Pads to the width of the widest text, e.g. "1500 100%" for totalMs 1500, plus 20
            // pixels, so cells line up.
            appendTextPadding(getFontMetrics(getFont()).stringWidth("$totalMs 100%") + 4 * 5, 4)
        }
    }
}
