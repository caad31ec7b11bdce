/*
 * Applies one table-column row to the schema model. It resolves the owning table through a
 * one-entry cache shared with the caller. It then renews the column at the row's ordinal and sets
 * its default, nullability, data type and identity flag.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.IdCache
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.dialects.vertica.model.VertModTable
import com.intellij.database.dialects.vertica.model.VertModTableColumn
import com.intellij.database.model.properties.DataTypeFactory

internal class VertIntrospectorBaseSchemaRetrieverRetrieveTableColumnsInlinedCleanupFamiliesLambda1(private val tableCache: IdCache,
                                                                                                   private val retriever: VertIntrospector.BaseSchemaRetriever,
                                                                                                   private val schema: VertModSchema) : (VertIntroQueries.TableColumnInfo) -> Unit {
  override fun invoke(col: VertIntroQueries.TableColumnInfo) {
    val tableId: Long = col.table_id
    // reuse the cached table while the id stays the same, otherwise look it up and cache it
    val table = (if (tableCache.v != null && tableCache.v!!.objectId == tableId) {
      tableCache.v
    }
    else {
      tableCache.v = TableByIdFinder(tableId)(schema.tables) as VertModTable?
      tableCache.v
    }) as VertModTable?

    if (table != null) {
      val column = table.columns.renewAt(col.ordinal_position, col.column_name) as VertModTableColumn
      column.defaultExpression = col.column_default
      // Only an explicit false from is_nullable marks the column not null.
      column.setNotNull(col.is_nullable == false)
      column.dataType = DataTypeFactory.of(col.data_type)
      column.setAutoInc(col.is_identity)
    }
  }
}
