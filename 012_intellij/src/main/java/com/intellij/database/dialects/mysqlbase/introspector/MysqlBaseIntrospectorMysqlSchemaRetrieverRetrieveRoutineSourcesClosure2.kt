/*
 * Handles one row of the routine source query. It finds the routine by specific_name and passes
 * its definition, with blank text turned into null, to the retriever's setSourceOrMarkBugged,
 * which either sets the source or adds the routine to the shared bugged list.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.util.text.nullize

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverRetrieveRoutineSourcesClosure2(
      private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>,
      private val schema: MysqlBaseModSchema,
      private val bugged: ArrayList<BasicModSourceAware>
) : (MysqlBaseIntroQueries.Routine) -> Unit {
  
  override fun invoke(r: MysqlBaseIntroQueries.Routine) {
    val routine = schema.routines[r.specific_name]
    if (routine != null) {
      val routineText = r.routine_definition.nullize(nullizeSpaces = true)
      with(retriever) { routine.setSourceOrMarkBugged(routineText, bugged) }
    }
  }
}
