package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModSchema

/**
 * The first pass over a system schema: its tables, views, functions and scripts (by name).
 */
internal class ExaIntrospectorExaSysSchemaRetrieverProcessClosure(private val retriever: ExaIntrospector.ExaSysSchemaRetriever) : (ExaModSchema) -> Unit {
  /**
   * Must run before the second pass, which fills the columns of the objects this pass adds.
   */
  override fun invoke(schema: ExaModSchema) {
    retriever.retrieveAllSysObjects(schema)
  }
}
