/*
 * Consumes text-index parameter rows in order: each row appends one column name to the shared cols
 * list, which is flushed into an index when a new index id appears.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.IdCache
import com.intellij.database.dialects.vertica.introspector.VertIntroQueries.TextIndexParamInfo
import com.intellij.database.dialects.vertica.model.VertModIndex
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.dialects.vertica.model.VertModTable

internal class VertIntrospectorSchemaRetrieverRetrieveTextIndexColumnsClosure(
  val idxCache: IdCache,
  val cols: ArrayList<String>,
  val tableCache: IdCache,
  val sc: VertModSchema
) : (TextIndexParamInfo) -> Unit {
  override operator fun invoke(col: TextIndexParamInfo) {
    idxCache.get(col.id) { indexLookup ->
      // another index starts: the names collected so far belong to the previous one
      (idxCache.v as VertModIndex?)?.setColNames(cols)
      cols.clear()
      val table = tableCache.get(col.table_id) { tableLookup -> tableLookup(sc.tables) as VertModTable? } as VertModTable?
      table?.indices?.let(indexLookup) as VertModIndex?
    }
    // Names come by natural position from the table that tableCache resolved last; a missing table
    // or column adds an empty string.
    val table = tableCache.v as VertModTable?
    cols.add(table?.columns?.getByNaturalPosition(col.col_num.toInt())?.name ?: "")
  }
}
