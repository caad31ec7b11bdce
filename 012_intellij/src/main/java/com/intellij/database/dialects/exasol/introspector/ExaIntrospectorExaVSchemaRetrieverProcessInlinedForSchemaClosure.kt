/*
 * Model modifier for a virtual schema that fills external properties, then ordinary properties,
 * then all objects, calling the retriever in that order on each perform.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModVirtualSchema
import com.intellij.database.model.ModelModifier

class ExaIntrospectorExaVSchemaRetrieverProcessInlinedForSchemaClosure(private val retriever: ExaIntrospector.ExaVSchemaRetriever) : ModelModifier<ExaModVirtualSchema> {
  override fun perform(schema: ExaModVirtualSchema) {
    retriever.retrieveSchemaExtProps(schema)
    retriever.retrieveSchemaProps(schema)
    retriever.retrieveAllObjects(schema)
  }
}
