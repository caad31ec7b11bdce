/*
 * Adjusts grid completion types and enum value unquoting for ClickHouse.
 */
package com.intellij.database.dialects.clickhouse.model

import com.intellij.database.datagrid.DataConsumer
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.model.DataType
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.properties.DataTypeFactory

object CHouseModelHelper: ModelHelper {
  override fun getDataTypeForGridCompletion(grid: DataGrid, column: ModelIndex<DataConsumer.Column>): DataType? {
    val res =  super.getDataTypeForGridCompletion(grid, column)
    if (res == null) return null

    // Nullable(T) is unwrapped to T through vagueArg, for example Nullable(String) to String; with
    // no argument, Nullable is kept.
    if (res.typeName != "Nullable") return res
    return DataTypeFactory.of(res.vagueArg ?: return res)
  }

  override fun unquoteEnumValue(value: String): String {
    // For "'a' = 1" the text after the last "=" holds no quote, so "'a'" is passed on; for "'x=y'"
    // the tail "y'" holds a quote, so the whole value is kept.
    val eqPos = value.lastIndexOf("=")
    val actualValue =
      if (eqPos >= 0 && value.indexOf("'", eqPos + 1) < 0) {
        value.substring(0, eqPos).trim()
      } else {
        value
      }
    return super.unquoteEnumValue(actualValue)
  }
}
