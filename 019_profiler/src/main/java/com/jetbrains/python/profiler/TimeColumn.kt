/*
 * Defines a table column that shows each function's total time in milliseconds, sorts by that
 * value, and renders it next to a percentage.
 */
package com.jetbrains.python.profiler

import com.intellij.util.ui.ColumnInfo
import javax.swing.table.TableCellRenderer

class TimeColumn : ColumnInfo<FunctionStat, Int>("Time (ms)") {
  override fun valueOf(entry: FunctionStat): Int = entry.totalTimeMs

  override fun getColumnClass(): Class<Int> = Int::class.java

  override fun getComparator(): Comparator<FunctionStat>? = fieldComparator { o: FunctionStat -> o.totalTimeMs }

  /**
   * The percentage is relative to the row's own `baseTotalTime`. A null item falls back to the
   * default renderer.
   */
  override fun getRenderer(item: FunctionStat?): TableCellRenderer? =
    if (item != null) NumberWithPercentCellRenderer(item.baseTotalTime) else super.getRenderer(item)
}
