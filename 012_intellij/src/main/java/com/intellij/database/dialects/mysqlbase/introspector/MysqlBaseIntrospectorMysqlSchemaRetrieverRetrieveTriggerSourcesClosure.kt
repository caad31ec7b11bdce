/*
 * Handles one row of the trigger source query. It resolves the event table through the shared
 * NameCache and then the trigger by name, and hands the action statement, with blank text turned
 * into null, to setSourceOrMarkBugged, which sets the source or adds the trigger to bugged. Rows
 * whose table or trigger is missing are ignored.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.base.introspector.NameCache
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.dialects.base.introspector.NameCacheGetClosure
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTable
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.util.text.nullize

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverRetrieveTriggerSourcesClosure(
      private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>,
      private val tableCache: NameCache<BasicModNamedElement>,
      private val schema: MysqlBaseModSchema,
      private val bugged: ArrayList<BasicModSourceAware>
) : (MysqlBaseIntroQueries.Trigger) -> Unit {
  
  override fun invoke(t: MysqlBaseIntroQueries.Trigger) {
    val name = t.event_object_table
    // the last looked up table is reused while its name keeps matching
    val cached = tableCache.v
    // The name comparison is exact, so a casing difference forces a new lookup; a null result is
    // stored as well and looked up again on the next row.
    if (cached == null || cached.name != name) {
      tableCache.v = NameCacheGetClosure(name).invoke(schema.tables) as MysqlBaseModTable?
    }
    val table = tableCache.v as MysqlBaseModTable?
    if (table != null) {
      val trigger = table.triggers[t.trigger_name]
      if (trigger != null) {
        val triggerText = t.action_statement.nullize(nullizeSpaces = true)
        with(retriever) { trigger.setSourceOrMarkBugged(triggerText, bugged) }
      }
    }
  }
}
