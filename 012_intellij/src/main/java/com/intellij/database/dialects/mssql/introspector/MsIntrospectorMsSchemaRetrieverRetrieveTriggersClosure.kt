/*
 * Applies one schema's trigger rows to the model. For each row, the owning table is looked up by
 * id across the whole database, and the row is skipped when that table is missing, in another
 * schema or not a table or view. Each remaining trigger is renewed with its event sets, timing,
 * flags and timestamps. Each table that received triggers is sorted once, after all rows are
 * processed.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsModSchema
import com.intellij.database.dialects.mssql.model.MsModTableOrView
import com.intellij.database.dialects.mssql.model.MsModTrigger
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.basic.BasicSchema

internal class MsIntrospectorMsSchemaRetrieverRetrieveTriggersClosure(private val ts: List<MsIntroQueries.OneTrigger>) : (MsModSchema) -> Unit {
  override fun invoke(schema: MsModSchema) {
    // Collects each touched table once, so the sort below runs once per table rather than once per
    // row.
    val affectedTables = HashSet<MsModTableOrView>(ts.size)
    for (t in ts) {
      // the owning table is taken only when it belongs to this schema
      val table = (schema as BasicSchema).database?.findIdentifiedElement(t.table_id) as? MsModTableOrView
      if (table == null || table.schema != schema) continue
      val renewTrigger = table.triggers.renew(t.trigger_id, t.name) as MsModTrigger
      renewTrigger.events = unpackEvents(t.events)
      renewTrigger.firstEvents = unpackEvents(t.first_events)
      renewTrigger.lastEvents = unpackEvents(t.last_events)
      // Any trigger that is not INSTEAD OF is recorded as AFTER_STMT.
      renewTrigger.turn = if (t.is_instead_of_trigger) TrigTurn.INSTEAD_OF else TrigTurn.AFTER_STMT
      renewTrigger.isNotForReplication = t.is_not_for_replication
      renewTrigger.isDisabled = t.is_disabled
      renewTrigger.isEncrypted = t.encrypted
      renewTrigger.createdTimestamp = t.create_date
      renewTrigger.modifiedTimestamp = t.modify_date
      affectedTables.add(table)
    }
    for (table in affectedTables) {
      table.triggers.sort()
    }
  }
}
