package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModSchema
import com.intellij.database.model.ModelModifier

/**
 * Runs the function on the retriever's schema, as a change of the model.
 */
internal class ExaIntrospectorExaSchemaRetrieverForSchemaClosure(private val modifier: (ExaModSchema) -> Unit) : ModelModifier<ExaModSchema> {
  /**
   * Wraps a plain function so it can be handed where a ModelModifier is expected.
   */
  override fun perform(schema: ExaModSchema) = modifier(schema)
}
