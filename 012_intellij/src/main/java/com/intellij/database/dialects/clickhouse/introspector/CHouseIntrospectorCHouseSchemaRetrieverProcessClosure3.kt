/*
 * Loads sources for one schema inside the model's writeSources block, in the order views,
 * materialized views, then tables.
 */
package com.intellij.database.dialects.clickhouse.introspector

import com.intellij.database.dialects.clickhouse.model.CHouseModSchema

internal class CHouseIntrospectorCHouseSchemaRetrieverProcessClosure3(private val retriever : CHouseIntrospector.CHouseSchemaRetriever) : (CHouseModSchema) -> Unit {
  override fun invoke(schema: CHouseModSchema) {
    retriever.introspector.model.writeSources {
      retriever.retrieveViewSources(schema)
      retriever.retrieveMatViewSources(schema)
      retriever.retrieveTableSources(schema)
    }
  }
}
