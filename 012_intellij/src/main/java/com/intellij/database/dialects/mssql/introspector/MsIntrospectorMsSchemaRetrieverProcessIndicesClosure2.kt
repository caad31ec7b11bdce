/*
 * Second index pass: for each key in the aggregated key-column map, fills the index recorded by
 * the first pass with its key columns, included columns and reverse column set.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsModIndex
import com.intellij.database.dialects.mssql.model.MsModSchema
import com.intellij.database.introspection.CollectionAggregator

internal class MsIntrospectorMsSchemaRetrieverProcessIndicesClosure2(
  private val colsA: CollectionAggregator,
  private val indices: HashMap<MsMinorIdentity, MsModIndex>,
  private val colsI: CollectionAggregator,
  private val colsR: CollectionAggregator
) : (MsModSchema) -> Unit {
  override fun invoke(schema: MsModSchema) {
    @Suppress("UNCHECKED_CAST")
    for ((key, names) in colsA.result as Map<MsMinorIdentity, List<String>>) {
      // Keys without an index recorded by the first pass are skipped.
      val index = indices[key] ?: continue

      index.colNames = names
      // A missing include or reverse entry becomes an empty collection, which replaces any earlier
      // value.
      index.setIncludeColNames(colsI.get<MsMinorIdentity, List<String>>(key) ?: emptyList())

      index.reverseColNames = colsR.get(key) ?: emptySet<String>()
    }
  }
}
