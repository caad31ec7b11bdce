/*
 * Model modifier that runs only the retriever's column pass on one virtual schema per perform
 * call, with no other retrieval step.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModVirtualSchema
import com.intellij.database.model.ModelModifier

class ExaIntrospectorExaVSchemaRetrieverProcessInlinedForSchemaClosure2(private val retriever: ExaIntrospector.ExaVSchemaRetriever) : ModelModifier<ExaModVirtualSchema> {
  override fun perform(schema: ExaModVirtualSchema) {
    retriever.retrieveColumns(schema)
  }
}
