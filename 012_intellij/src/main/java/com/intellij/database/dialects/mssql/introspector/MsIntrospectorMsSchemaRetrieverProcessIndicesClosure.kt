/*
 * Applies queried index rows to the stored tables of one schema, creating or reusing the index at
 * each row's position and setting its name, surrogate flag, uniqueness, clustering and filter
 * condition. Each index is also stored in the shared map under its object id and position, so the
 * column pass can find it.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsModIndex
import com.intellij.database.dialects.mssql.model.MsModSchema
import com.intellij.database.dialects.mssql.model.MsModStoredTable

internal class MsIntrospectorMsSchemaRetrieverProcessIndicesClosure(
  private val inds: List<MsIntroQueries.OneIndex>,
  private val indices: HashMap<MsMinorIdentity, MsModIndex>
) : (MsModSchema) -> Unit {
  override fun invoke(schema: MsModSchema) {
    for (ind in inds) {
      val t = schema.database?.findIdentifiedElement(ind.object_id) as? MsModStoredTable
      if (t == null || t.schema != schema) continue

      val index = t.indices.createOrGetAt(ind.position)!!
      index.setName(ind.name)
      index.setNameSurrogate(detectSurrogateName(ind.name))
      index.setUnique(ind.is_unique)
      // Only index type 1 is marked as clustering.
      index.setClustering(ind.type == 1)
      index.setCondition(normalizePredicateExpression(ind.filter_definition))
      indices[MsMinorIdentity(ind.object_id, ind.position)] = index
    }
  }
}
