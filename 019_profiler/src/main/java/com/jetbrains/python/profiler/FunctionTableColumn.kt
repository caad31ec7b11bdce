/*
 * Defines the Name column: each cell's value is the FunctionStat itself, drawn by
 * FunctionCellRenderer and sorted by name.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.ColumnInfo

import java.util.Comparator

class FunctionTableColumn : ColumnInfo<FunctionStat, FunctionStat>("Name") {

    override fun valueOf(entry: FunctionStat): FunctionStat = entry

    override fun getColumnClass(): Class<String> = String::class.java

    override fun getComparator(): Comparator<FunctionStat>? =
            nullableComparator({ o1: FunctionStat, o2: FunctionStat -> StringUtil.compare(o1.name, o2.name, false) })

    override fun getRenderer(item: FunctionStat?): FunctionCellRenderer = FunctionCellRenderer()
}
