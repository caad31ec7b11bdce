/*
 * Wraps a schema retriever as a function that, for one schema, retrieves triggers, then events,
 * then routines.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector.MysqlSchemaRetriever
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverProcessClosure4(private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>) : (MysqlBaseModSchema) -> Unit {
  /**
   * The three calls run in sequence, so an exception from an earlier call skips the later ones.
   */
  override fun invoke(schema: MysqlBaseModSchema) {
    retriever.retrieveTriggers(schema)
    retriever.retrieveEvents(schema)
    retriever.retrieveRoutines(schema)
  }
}
