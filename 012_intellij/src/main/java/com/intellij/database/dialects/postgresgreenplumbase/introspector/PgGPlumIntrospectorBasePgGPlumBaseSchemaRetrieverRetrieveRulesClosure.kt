/*
 * Applies the rule rows of a schema to their relations. Each row is found by relation id in tables
 * or views and renewed with its state number, single event, instead-or-also turn and fire mode.
 * Rows whose relation is missing are skipped. The cleanup around this closure is done by
 * retrieveRules.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeStoredTable
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSchema
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.properties.PgFireMode

internal class PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverRetrieveRulesClosure<MS : PgGPlumBaseModSchema>(private val retriever: PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever<MS>,
                                                                                                                private val rs: List<PgGPlumBaseIntroQueries.OneRule>) : (MS) -> Unit {
  override fun invoke(schema: MS) {
    val affectedTables = HashSet<PgGPlumBaseModLikeStoredTable>()

    for (r in rs) {
      // Kind 0 searches both tables and views, since either can have rules.
      val table = retriever.getTableOrView(schema, '\u0000', r.table_id) ?: continue

      val rule = table.rules.renew(r.rule_id, r.rule_name)
      rule.stateNumber = r.rule_state_number
      rule.events = setOf(TrigEvent.of(r.rule_event_code))
      rule.turn = if (r.rule_is_instead) TrigTurn.INSTEAD_OF else TrigTurn.ALSO

      // Unrecognized fire mode codes fall back to ORIGIN.
      rule.fireMode = PgFireMode.of(r.rule_fire_mode) ?: PgFireMode.ORIGIN

      affectedTables.add(table)
    }
    // Only relations that got at least one row are sorted again.
    for (affectedTable in affectedTables) {
      affectedTable.rules.sort()
    }
  }
}
