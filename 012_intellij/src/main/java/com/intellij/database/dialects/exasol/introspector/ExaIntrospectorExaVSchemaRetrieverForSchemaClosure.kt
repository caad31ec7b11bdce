package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModVirtualSchema
import com.intellij.database.model.ModelModifier

/**
 * Runs the function on the retriever's schema, as a change of the model.
 */
internal class ExaIntrospectorExaVSchemaRetrieverForSchemaClosure(private val modifier: (ExaModVirtualSchema) -> Unit) : ModelModifier<ExaModVirtualSchema> {
  /**
   * Same adapter as for plain schemas, for virtual schemas.
   */
  override fun perform(schema: ExaModVirtualSchema) = modifier(schema)
}
