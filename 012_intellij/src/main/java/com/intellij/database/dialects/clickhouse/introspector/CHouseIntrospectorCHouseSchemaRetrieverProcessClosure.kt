package com.intellij.database.dialects.clickhouse.introspector

import com.intellij.database.dialects.clickhouse.model.CHouseModSchema

/**
 * The first pass over a schema: its tables, views and materialized views.
 */
internal class CHouseIntrospectorCHouseSchemaRetrieverProcessClosure(private val retriever: CHouseIntrospector.CHouseSchemaRetriever) : (CHouseModSchema) -> Unit {
  /**
   * Holds only the retriever. All reading and model changes for the schema happen in
   * retrieveTables.
   */
  override fun invoke(schema: CHouseModSchema) = retriever.retrieveTables(schema)
}
