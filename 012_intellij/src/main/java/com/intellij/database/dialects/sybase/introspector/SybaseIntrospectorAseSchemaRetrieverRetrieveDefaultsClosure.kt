/*
 * Applies column default rows to schema tables. Each table with rows is passed to
 * cleanupTableDefaults with the positions that got defaults, once its run of rows ends. Tables
 * with no rows are passed with null.
 */
package com.intellij.database.dialects.sybase.introspector

import com.intellij.database.dialects.sybase.model.AseModSchema
import com.intellij.database.dialects.sybase.model.AseModTable
import gnu.trove.TIntHashSet

internal class SybaseIntrospectorAseSchemaRetrieverRetrieveDefaultsClosure(private val retriever: SybaseIntrospector.AseSchemaRetriever, private val ds: List<AseIntroQueries.OneDefault>) : (AseModSchema) -> Unit {
  override fun invoke(s: AseModSchema) {
    var obj: AseModTable? = null
    var objId: Int = Int.MIN_VALUE
    val tablesWithDefs = TIntHashSet()
    val columnsWithDefs = TIntHashSet()
    for (de in ds) {
      // Rows for one table must be consecutive. When the id changes, the previous table is cleaned
      // with its collected positions before switching.
      if (obj == null || objId != de.id) {
        obj?.let { retriever.cleanupTableDefaults(it, columnsWithDefs) }
        obj = s.tables.getByObjectId(de.id)
        objId = de.id
        if (obj == null) continue
        columnsWithDefs.clear()
        tablesWithDefs.add(objId)
      }
      columnsWithDefs.add(de.position)
      val dt = retriever.adjustDef(de.text)
      obj.columns.getByNaturalPosition(de.position)?.let { it.defaultExpression = dt }
    }
    // Flushes the last table, which no id change follows.
    obj?.let { retriever.cleanupTableDefaults(it, columnsWithDefs) }
    s.tables.forEach { if (!tablesWithDefs.contains(it.objectId.toInt())) retriever.cleanupTableDefaults(it, null) }
  }
}
