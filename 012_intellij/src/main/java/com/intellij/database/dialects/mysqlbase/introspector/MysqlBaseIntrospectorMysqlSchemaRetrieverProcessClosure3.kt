/*
 * Wraps a schema retriever as a function over a schema that runs the retriever's table detail
 * retrieval for it.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector.MysqlSchemaRetriever
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema

/**
 * Unlike its sibling wrappers, this one requires the retriever's second type argument to be
 * MysqlBaseModSchema.
 */
internal class MysqlBaseIntrospectorMysqlSchemaRetrieverProcessClosure3(private val retriever: MysqlBaseIntrospector<*, *, *>.MysqlSchemaRetriever<*, MysqlBaseModSchema>) : (MysqlBaseModSchema) -> Unit {
  override fun invoke(schema: MysqlBaseModSchema) = retriever.retrieveTableDetails(schema)
}
