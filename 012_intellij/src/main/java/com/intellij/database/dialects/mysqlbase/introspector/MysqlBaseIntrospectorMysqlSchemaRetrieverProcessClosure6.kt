/*
 * Wraps a schema retriever as a function over a schema that fills column generation expressions
 * from the table source text.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector.MysqlSchemaRetriever
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverProcessClosure6(private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, *>) : (MysqlBaseModSchema) -> Unit {
  /**
   * The result of the retriever call is returned as is.
   */
  override fun invoke(schema: MysqlBaseModSchema) = retriever.retrieveColumnGenExprFromTableSrc(schema)
}
