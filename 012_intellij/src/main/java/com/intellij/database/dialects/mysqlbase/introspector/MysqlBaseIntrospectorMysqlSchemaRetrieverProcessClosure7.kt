/*
 * Wraps a schema retriever as a function that retrieves view, routine, trigger and event sources
 * for one schema, all inside one writeSources call on the introspector's model.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector.MysqlSchemaRetriever
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverProcessClosure7(private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>) : (MysqlBaseModSchema) -> Unit {
  override fun invoke(schema: MysqlBaseModSchema) =
    retriever.introspector.model.writeSources(Runnable {
      retriever.retrieveViewSources(schema)
      retriever.retrieveRoutineSources(schema)
      retriever.retrieveTriggerSources(schema)
      retriever.retrieveEventSources(schema)
    })
}
