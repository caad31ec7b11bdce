/*
 * Invoked with one schema, it drives a SchemaRetriever through a fixed sequence of retrieval calls
 * for that schema, all sharing the retriever's state.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.vertica.introspector.VertIntrospector.SchemaRetriever
import com.intellij.database.dialects.vertica.model.VertModSchema

internal class VertIntrospectorSchemaRetrieverRetrieveMainContentClosure2(val retriever: SchemaRetriever) : (VertModSchema) -> Unit {
  override operator fun invoke(sc: VertModSchema) {
    retriever.retrieveColumns(sc)
    retriever.retrieveConstraints(sc)

    // Both text-index steps run only on servers at version 7.2 or later; older servers skip them.
    if (retriever.introspector.serverVersion.isOrGreater(7, 2)) {
      retriever.retrieveTextIndices(sc)
      retriever.retrieveTextIndexColumns(sc)
    }

    retriever.retrieveProjections(sc)
    retriever.retrieveSequences(sc)
    retriever.retrieveFunctionArguments(sc)
    retriever.retrieveProjectionColumns(sc)
  }
}
