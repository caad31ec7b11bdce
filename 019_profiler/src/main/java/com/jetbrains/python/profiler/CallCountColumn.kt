/*
 * Defines a sortable "Call Count" table column over FunctionStat rows, reading each row's call
 * count and drawing it with CallCountCellRenderer.
 */
package com.jetbrains.python.profiler

import com.intellij.util.ui.ColumnInfo

class CallCountColumn : ColumnInfo<FunctionStat, Int>("Call Count") {
  override fun valueOf(entry: FunctionStat) = entry.getCallCount()
  override fun getColumnClass() = java.lang.Integer.TYPE
  override fun getComparator(): Comparator<FunctionStat>? = fieldComparator { o: FunctionStat -> o.getCallCount() }
  override fun getRenderer(item: FunctionStat?) = CallCountCellRenderer()
}
