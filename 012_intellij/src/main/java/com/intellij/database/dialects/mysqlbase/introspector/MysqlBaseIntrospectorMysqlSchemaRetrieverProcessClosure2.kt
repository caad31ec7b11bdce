/*
 * Wraps a schema retriever as a function over a schema, so that calling it with a schema runs the
 * retriever's column retrieval for it.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector.MysqlSchemaRetriever
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverProcessClosure2(private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>) : (MysqlBaseModSchema) -> Unit {
  /**
   * The result of the retriever call is returned as is.
   */
  override fun invoke(schema: MysqlBaseModSchema) = retriever.retrieveColumns(schema)
}
