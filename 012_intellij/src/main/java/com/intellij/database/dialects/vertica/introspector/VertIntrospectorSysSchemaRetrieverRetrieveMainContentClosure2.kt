/*
 * Invoked with one schema, it makes the SysSchemaRetriever run its column retrieval for that
 * schema and nothing else, returning no value.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.vertica.introspector.VertIntrospector.SysSchemaRetriever
import com.intellij.database.dialects.vertica.model.VertModSchema

internal class VertIntrospectorSysSchemaRetrieverRetrieveMainContentClosure2(val retriever: SysSchemaRetriever) : (VertModSchema) -> Unit {
  override operator fun invoke(sc: VertModSchema) {
    retriever.retrieveColumns(sc)
  }
}
