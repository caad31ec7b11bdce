/*
 * Applies column-or-argument rows to a schema. Columns of tables and views, and arguments of
 * functions and of the procedures in each group, are marked pending. Each row updates the object
 * with its id, and finish runs on all of them afterwards. Procedures in each group are then
 * sorted. Rows whose id matches no object are skipped.
 */
package com.intellij.database.dialects.sybase.introspector

import com.intellij.database.dialects.sybase.model.AseModLikeTable
import com.intellij.database.dialects.sybase.model.AseModMajorObject
import com.intellij.database.dialects.sybase.model.AseModProcedureGroup
import com.intellij.database.dialects.sybase.model.AseModSchema
import com.intellij.database.dialects.sybase.model.AseModTableColumn
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.basic.BasicModRoutine
import kotlin.experimental.and

internal class SybaseIntrospectorAseSchemaRetrieverRetrieveColumnsAndArgumentsClosure(
  private val retriever: SybaseIntrospector.AseSchemaRetriever,
  private val cas: List<AseIntroQueries.OneColumnOrArgument>
) : (AseModSchema) -> Unit {
  override fun invoke(s: AseModSchema) {
    val procedures = s.procedureGroups.flatMap { it.procedures }
    val likeTables = s.tables + s.views
    likeTables.forEach { it.columns.markChildrenAsSyncPending() }
    (s.functions + procedures).forEach { it.arguments.markChildrenAsSyncPending() }

    var obj: AseModMajorObject? = null
    var objId: Int = Int.MIN_VALUE
    for (ca in cas) {
      // The object is looked up again only when the id changes. After a failed lookup obj stays
      // null, so each later row with that id is looked up again and skipped.
      if (obj == null || objId != ca.id) {
        obj = s.findObjectById(ca.id)
        objId = ca.id
        if (obj == null) continue
      }
      val dataType = makeDataType(ca.type_name, ca.length, ca.prec, ca.scale, ca.variable, retriever.introspector.serverVersion)

      when (obj) {
        is AseModLikeTable -> {
          val c = obj.columns.createOrGet(ca.name)
          c.position = ca.colid
          c.dataType = dataType
          // Mask 8 in bits1 clear means not null, mask 16 in bits2 marks computed, and mask 128 in
          // bits1 marks an identity column.
          c.isNotNull = (ca.bits1 and 8) == 0.toShort()
          c.isComputed = (ca.bits2 and 16) != 0.toShort()
          if (c is AseModTableColumn) {
            c.sequenceIdentity = if ((ca.bits1 and 128) != 0.toShort()) SequenceIdentity.UNKNOWN else null
          }
        }
      }
      if (obj is BasicModRoutine) {
        retriever.addRoutineArgument(obj, ca, dataType)
      }
      // A procedure group row goes to the procedure at procedure_position in that group, created
      // if missing.
      if (obj is AseModProcedureGroup) {
        val p = obj.procedures.createOrGetAt(ca.procedure_position)
        retriever.addRoutineArgument(p, ca, dataType)
      }
    }

    (s.tables + s.views).forEach { it.columns.finish() }
    (s.functions + procedures).forEach { it.arguments.finish() }
    s.procedureGroups.forEach { it.procedures.sort() }
  }
}
