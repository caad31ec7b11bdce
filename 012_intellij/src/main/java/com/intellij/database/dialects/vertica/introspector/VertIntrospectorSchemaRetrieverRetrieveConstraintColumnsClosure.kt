/*
 * Hands each finished group of constraint column rows to the retriever's applyCols. The constraint
 * cache, the table cache and the conCols list are shared with the caller across calls. A change of
 * constraint id flushes the list, resolves the table, and looks the constraint up in the key,
 * check or foreign-key family by its type.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.IdCache
import com.intellij.database.dialects.base.introspector.IdCacheGetClosure
import com.intellij.database.dialects.vertica.model.VertModConstraint
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.dialects.vertica.model.VertModTable

/**
 * Groups consecutive constraint columns by constraint id: when the id changes,
 * the collected columns are applied to the previous constraint and the new constraint is looked up.
 */
internal class VertIntrospectorSchemaRetrieverRetrieveConstraintColumnsClosure(private val retriever: VertIntrospector.SchemaRetriever,
                                                                               private val conCache: IdCache,
                                                                               private val conCols : ArrayList<VertIntroQueries.ConstraintColumnInfo>,
                                                                               private val tableCache : IdCache,
                                                                               private val schema: VertModSchema
) : (VertIntroQueries.ConstraintColumnInfo) -> Unit {
  override fun invoke(c: VertIntroQueries.ConstraintColumnInfo) {
    val id: Long = c.id
    val constraint = (if (conCache.v != null && conCache.v!!.objectId == id) {
      conCache.v
    }
    else {
      val getter = IdCacheGetClosure(id)
      (conCache.v as VertModConstraint?)?.let { retriever.applyCols(it, conCols) }
      conCols.clear()
      val tableId: Long = c.table_id
      val table = (if (tableCache.v != null && tableCache.v!!.objectId == tableId) {
        tableCache.v
      }
      else {
        tableCache.v = IdCacheGetClosure(tableId)(schema.tables) as VertModTable?
        tableCache.v
      }) as VertModTable?
      conCache.v = table?.let {
        // Types p and u both resolve among keys. Any other letter yields null, so its rows are not
        // collected.
        when(c.constraint_type) {
          'p','u' -> getter(it.keys) as VertModConstraint?
          'c' -> getter(it.checks) as VertModConstraint?
          'f' -> getter(it.foreignKeys) as VertModConstraint?
          else -> null
        }
      }
      conCache.v
    }) as VertModConstraint?
    if (constraint != null) {
      // After the last row, the final group is still in conCols and not yet applied. Rows of one
      // id that are not adjacent produce separate groups and separate applyCols calls.
      conCols.add(c)
    }
  }
}
