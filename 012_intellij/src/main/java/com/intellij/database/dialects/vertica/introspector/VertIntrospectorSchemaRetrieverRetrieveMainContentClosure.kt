/*
 * When invoked, fills a schema's main content by retrieving its tables, then its views, then its
 * functions through the retriever.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.vertica.model.VertModSchema

internal class VertIntrospectorSchemaRetrieverRetrieveMainContentClosure(private val retriever: VertIntrospector.SchemaRetriever) : (VertModSchema) -> Unit {
  override fun invoke(sc: VertModSchema) {
    retriever.retrieveTables(sc)
    retriever.retrieveViews(sc)
    retriever.retrieveFunctions(sc)
  }
}
