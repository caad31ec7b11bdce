/*
 * Rebuilds the tables, views, functions and procedure groups of a schema from fetched name rows.
 * All four families are marked sync-pending first and finished after every row has been renewed
 * with its id, name and state number.
 */
package com.intellij.database.dialects.sybase.introspector

import com.intellij.database.dialects.sybase.model.AseModSchema
import com.intellij.database.model.families.ModNamingIdentifyingFamily

internal class SybaseIntrospectorAseSchemaRetrieverRetrieveMajorNamesClosure(private val retriever: SybaseIntrospector.AseSchemaRetriever,
                                   private val ms: MutableList<AseIntroQueries.OneMajorName>?) :
  (AseModSchema) -> Unit {
  override fun invoke(schema: AseModSchema) {
    val families =
      listOf<ModNamingIdentifyingFamily<*>>(
        schema.tables,
        schema.views,
        schema.functions,
        schema.procedureGroups)

    for (it in families) {
      it.markChildrenAsSyncPending()
    }

    for (m in ms!!) {
      // 'U' and 'S' both map to tables, and any other type skips the row.
      val family = when (m.type) {
        'U', 'S' -> schema.tables
        'P' -> schema.procedureGroups
        'V' -> schema.views
        'F' -> schema.functions
        else -> continue
      }

      // Only 'P' rows set wasProcedures, and once set it stays true.
      retriever.wasProcedures = retriever.wasProcedures or (m.type == 'P')
      val obj = family.renew(m.id, m.name)
      obj.stateNumber = m.state_nr
    }

    for (it in families) {
      it.finish()
    }
  }
}
