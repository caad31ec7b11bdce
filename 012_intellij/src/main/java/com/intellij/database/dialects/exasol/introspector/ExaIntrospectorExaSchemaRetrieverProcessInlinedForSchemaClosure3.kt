/*
 * Model modifier that fills source text for one schema by calling the retriever's view, function
 * and script source passes, in that fixed order, on each perform call.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModSchema
import com.intellij.database.model.ModelModifier

class ExaIntrospectorExaSchemaRetrieverProcessInlinedForSchemaClosure3(private val retriever: ExaIntrospector.ExaSchemaRetriever) : ModelModifier<ExaModSchema> {
  override fun perform(schema: ExaModSchema) {
    retriever.retrieveViewSources(schema)
    retriever.retrieveFunctionSources(schema)
    retriever.retrieveScriptSources(schema)
  }
}
