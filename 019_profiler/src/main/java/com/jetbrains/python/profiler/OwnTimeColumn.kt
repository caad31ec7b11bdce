/*
 * Defines the Own Time column, showing and sorting each function's ownTimeMs.
 */
package com.jetbrains.python.profiler

import com.intellij.util.ui.ColumnInfo

import java.util.Comparator

import javax.swing.table.TableCellRenderer

class OwnTimeColumn : ColumnInfo<FunctionStat, Int>("Own Time (ms)") {

    override fun valueOf(entry: FunctionStat): Int = entry.ownTimeMs

    override fun getColumnClass(): Class<Int> = Int::class.java

    override fun getComparator(): Comparator<FunctionStat>? = fieldComparator { it.ownTimeMs }

    /**
     * The percentage is taken against the row's baseTotalTime; a null item falls back to the
     * default renderer.
     */
    override fun getRenderer(item: FunctionStat?): TableCellRenderer? = item?.let {
        NumberWithPercentCellRenderer(it.baseTotalTime)
    } ?: super.getRenderer(item)
}
