/*
 * Model modifier that runs two retriever passes on one schema per perform call: columns first,
 * then constraints.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModSchema
import com.intellij.database.model.ModelModifier

class ExaIntrospectorExaSchemaRetrieverProcessInlinedForSchemaClosure2(private val retriever: ExaIntrospector.ExaSchemaRetriever) : ModelModifier<ExaModSchema> {
  override fun perform(schema: ExaModSchema) {
    retriever.retrieveColumns(schema)
    retriever.retrieveConstraints(schema)
  }
}
