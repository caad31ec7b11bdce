/*
 * Wraps one schema retriever as a model modifier whose perform step hands the given Exasol schema
 * to retrieveAllObjects and does nothing else.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModSchema
import com.intellij.database.model.ModelModifier

class ExaIntrospectorExaSchemaRetrieverProcessInlinedForSchemaClosure(private val retriever: ExaIntrospector.ExaSchemaRetriever) : ModelModifier<ExaModSchema> {
  override fun perform(schema: ExaModSchema) {
    retriever.retrieveAllObjects(schema)
  }
}
