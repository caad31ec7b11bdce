package com.intellij.database.dialects.clickhouse.introspector

import com.intellij.database.dialects.clickhouse.model.CHouseModSchema

/**
 * The second pass over a schema: the columns of the tables and views the first pass made.
 */
internal class CHouseIntrospectorCHouseSchemaRetrieverProcessClosure2(private val retriever: CHouseIntrospector.CHouseSchemaRetriever) : (CHouseModSchema) -> Unit {
  /**
   * Must run after retrieveTables for the same schema, because the columns attach to elements that
   * pass created.
   */
  override fun invoke(schema: CHouseModSchema) = retriever.retrieveColumns(schema)
}
