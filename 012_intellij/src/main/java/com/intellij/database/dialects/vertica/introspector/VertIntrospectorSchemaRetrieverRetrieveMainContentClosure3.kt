/*
 * Invoked with one schema, it asks the retriever for the view, function and projection source text
 * of that schema, in that order, one call after another.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.vertica.introspector.VertIntrospector.SchemaRetriever
import com.intellij.database.dialects.vertica.model.VertModSchema

internal class VertIntrospectorSchemaRetrieverRetrieveMainContentClosure3(val retriever: SchemaRetriever) : (VertModSchema) -> Unit {
  override operator fun invoke(sc: VertModSchema) {
    retriever.retrieveViewSources(sc)
    retriever.retrieveFunctionSources(sc)
    retriever.retrieveProjectionSources(sc)
  }
}
