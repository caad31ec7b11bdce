/*
 * Rebuilds the procedures inside each procedure group. Each row creates or gets the procedure at
 * its position, between marking and finishing every group's procedures.
 */
package com.intellij.database.dialects.sybase.introspector

import com.intellij.database.dialects.sybase.model.AseModSchema

internal class SybaseIntrospectorAseSchemaRetrieverRetrieveProceduresClosure(private val ps: MutableList<AseIntroQueries.OneProcedure?>?) : (AseModSchema) -> Unit {
  override fun invoke(schema: AseModSchema) {
    for (it in schema.procedureGroups) {
      it.procedures.markChildrenAsSyncPending()
    }

    for (p in ps!!) {
      val group = schema.procedureGroups.getByObjectId(p!!.id.toLong())
      // Rows whose group id is not in the schema are skipped.
      if (group == null) continue
      group.procedures.createOrGetAt(p.procedure_position)
    }

    for (it in schema.procedureGroups) {
      it.procedures.finish()
    }
  }
}
