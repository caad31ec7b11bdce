/*
 * Wraps a schema retriever as a function that retrieves only routine sources for one schema,
 * inside a writeSources call on the introspector's model.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector.MysqlSchemaRetriever
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverProcessClosure8(private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>) : (MysqlBaseModSchema) -> Unit {
  override fun invoke(schema: MysqlBaseModSchema) =
    retriever.introspector.model.writeSources(Runnable {
      retriever.retrieveRoutineSources(schema)
    })
}
