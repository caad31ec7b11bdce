/*
 * Applies the trigger rows of a schema to their tables or views. Each row's bit mask is decoded
 * into events and a timing, the trigger is linked to its function, its fire mode defaults to
 * ORIGIN, and only the relations that got a row are sorted again. Rows whose relation is missing
 * are skipped, and the marking and removal of stale triggers are done by retrieveTriggers.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeStoredTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSchema
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.properties.PgFireMode

internal class PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverRetrieveTriggersClosure<MS : PgGPlumBaseModSchema>(private val retriever: PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever<MS>, private val ts: List<PgGPlumBaseIntroQueries.OneTrigger>) : (MS) -> Unit {
  override fun invoke(schema: MS) {
    val affectedTables = HashSet<PgGPlumBaseModLikeStoredTable>()
    for (t in ts) {
      val table = retriever.getTableOrView(schema, '\u0000', t.table_id) ?: continue

      val trigger = table.triggers.renew(t.trigger_id, t.trigger_name)
      trigger.callRoutineId = t.function_id
      trigger.stateNumber = t.trigger_state_number
      // bits 2..4 carry the events, bits 0..1 and 6 the timing (row/statement, before/after/instead)
      trigger.events = makeTrigEvents((t.bits.toInt() and (4 or 8 or 16)).toByte())
      // Bit 6 set means instead of, bit 1 set means before, bit 0 set means row level; for example bits 3 give BEFORE_ROW.
      trigger.turn = when (t.bits.toInt() and (64 or 2 or 1)) {
        0 -> TrigTurn.AFTER_STMT
        1 -> TrigTurn.AFTER_ROW
        2 -> TrigTurn.BEFORE_STMT
        3 -> TrigTurn.BEFORE_ROW
        // 65 is bits 6 and 0 set together. Any other combination, such as 64 alone or 66, leaves
        // the turn null.
        65 -> TrigTurn.INSTEAD_OF
        else -> null
      }
      // Unrecognized fire mode codes fall back to ORIGIN.
      trigger.fireMode = PgFireMode.of(t.trigger_fire_mode) ?: PgFireMode.ORIGIN

      affectedTables.add(table)
    }
    // Only relations that got at least one trigger row are sorted again.
    for (affectedTable in affectedTables) {
      affectedTable.triggers.sort()
    }
  }
}
