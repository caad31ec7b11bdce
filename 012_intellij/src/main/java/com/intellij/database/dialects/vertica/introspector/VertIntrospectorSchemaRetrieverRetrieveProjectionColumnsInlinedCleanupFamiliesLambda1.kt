/*
 * Applies one projection-column row: it finds the row's projection via cached lookups, then renews
 * the column at the row's position and copies its comment and data type.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.IdCache
import com.intellij.database.dialects.vertica.introspector.VertIntroQueries.ProjectionColumnInfo
import com.intellij.database.dialects.vertica.introspector.VertIntrospector.SchemaRetriever
import com.intellij.database.dialects.vertica.model.VertModProjection
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.dialects.vertica.model.VertModTable
import com.intellij.database.model.properties.DataTypeFactory

internal class VertIntrospectorSchemaRetrieverRetrieveProjectionColumnsInlinedCleanupFamiliesLambda1(
  val retriever: SchemaRetriever,
  val projCache: IdCache,
  val tableCache: IdCache,
  val sc: VertModSchema
) : (ProjectionColumnInfo) -> Unit {
  override operator fun invoke(col: ProjectionColumnInfo) {
    // The block runs only on a projection-cache miss; it resolves the table through tableCache,
    // then the projection within it, giving null if either is absent.
    val proj = projCache.get(col.proj_id) { projectionLookup ->
      val table = tableCache.get(col.table_id) { tableLookup -> tableLookup(sc.tables) as VertModTable? } as VertModTable?

      table?.projections?.let(projectionLookup) as VertModProjection?
    } as VertModProjection?
    if (proj != null) {
      // Position is ordinal_position plus one, so ordinal_position 0 becomes position 1.
      val column = proj.columns.renewAt((col.ordinal_position + 1).toShort(), col.name)
      if (column != null) {
        column.comment = col.comment
        column.dataType = DataTypeFactory.of(col.data_type)
      }
    }
  }
}
