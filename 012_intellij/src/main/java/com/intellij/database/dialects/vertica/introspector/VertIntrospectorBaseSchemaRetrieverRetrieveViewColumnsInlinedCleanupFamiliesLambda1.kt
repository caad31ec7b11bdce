/*
 * Applies one view-column row to the schema model. It resolves the owning view through a one-entry
 * cache shared with the caller. It then renews the column at the row's ordinal and sets only its
 * data type.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.IdCache
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.dialects.vertica.model.VertModView
import com.intellij.database.dialects.vertica.model.VertModViewColumn
import com.intellij.database.model.properties.DataTypeFactory

internal class VertIntrospectorBaseSchemaRetrieverRetrieveViewColumnsInlinedCleanupFamiliesLambda1(private val viewCache: IdCache,
                                                                                                  private val retriever: VertIntrospector.BaseSchemaRetriever,
                                                                                                  private val schema: VertModSchema) : (VertIntroQueries.ViewColumnInfo) -> Unit {
  override fun invoke(col: VertIntroQueries.ViewColumnInfo) {
    val viewId: Long = col.table_id
    // reuse the cached view while the id stays the same, otherwise look it up and cache it
    val view = (if (viewCache.v != null && viewCache.v!!.objectId == viewId) {
      viewCache.v
    }
    else {
      // A failed lookup leaves the cache null, so each later row for that missing view searches
      // schema.views again. Rows of one view must be adjacent to hit the cache.
      viewCache.v = ViewByIdFinder(viewId)(schema.views) as VertModView?
      viewCache.v
    }) as VertModView?

    if (view != null) {
      val column = view.columns.renewAt(col.ordinal_position, col.column_name) as VertModViewColumn
      column.dataType = DataTypeFactory.of(col.data_type)
    }
  }
}
