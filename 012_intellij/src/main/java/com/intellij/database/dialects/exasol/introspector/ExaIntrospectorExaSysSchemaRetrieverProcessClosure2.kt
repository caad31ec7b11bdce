package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModSchema

/**
 * The second pass over a system schema: the columns of its tables and views, as the driver's metadata gives them.
 */
internal class ExaIntrospectorExaSysSchemaRetrieverProcessClosure2(private val retriever: ExaIntrospector.ExaSysSchemaRetriever) : (ExaModSchema) -> Unit {
  /**
   * Relies on the tables and views the first pass added to the schema.
   */
  override fun invoke(schema: ExaModSchema) {
    retriever.retrieveSysColumns(schema)
  }
}
