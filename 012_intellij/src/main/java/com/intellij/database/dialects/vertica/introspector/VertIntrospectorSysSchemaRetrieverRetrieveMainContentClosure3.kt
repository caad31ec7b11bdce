/*
 * Invoked with one schema, it makes the SysSchemaRetriever run its view-source retrieval for that
 * schema and nothing else, returning no value.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.vertica.introspector.VertIntrospector.SysSchemaRetriever
import com.intellij.database.dialects.vertica.model.VertModSchema

internal class VertIntrospectorSysSchemaRetrieverRetrieveMainContentClosure3(val retriever: SysSchemaRetriever) : (VertModSchema) -> Unit {
  override operator fun invoke(sc: VertModSchema) {
    retriever.retrieveViewSources(sc)
  }
}
