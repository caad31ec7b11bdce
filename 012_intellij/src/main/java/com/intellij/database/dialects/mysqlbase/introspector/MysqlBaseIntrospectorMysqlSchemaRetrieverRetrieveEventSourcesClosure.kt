/*
 * Attaches event definition text from query rows to the schema's events. Each row is matched by
 * event name. Rows with no matching event in the model are ignored. Otherwise the definition, with
 * blank or whitespace-only text turned into null, goes to the retriever's setSourceOrMarkBugged
 * along with the shared bugged list.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector.MysqlSchemaRetriever
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.util.text.nullize

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverRetrieveEventSourcesClosure(
  private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>,
  private val schema: MysqlBaseModSchema,
  private val bugged: ArrayList<BasicModSourceAware>,
) : (MysqlBaseIntroQueries.Event) -> Unit {
  override fun invoke(e: MysqlBaseIntroQueries.Event) {
    val event = schema.events[e.event_name]
    event?.run {
      val eventText = e.event_definition.nullize(true)
      // run makes the event the implicit receiver, and with brings in the retriever's member, so
      // the call acts on this event.
      with(retriever) { setSourceOrMarkBugged(eventText, bugged) }
    }
  }
}
