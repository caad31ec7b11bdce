/*
 * Function object that passes the database model's schemas, together with the schema rows given at
 * construction, to the retriever's applyNameIds.
 */
package com.intellij.database.dialects.mssql.introspector

import com.intellij.database.dialects.mssql.model.MsModDatabase

internal class MsIntrospectorMsDatabaseRetrieverRetrieveSchemasClosure(
  private val retriever: MsIntrospector.MsDatabaseRetriever,
  private val scs: List<MsIntroQueries.OneSchema>
) : (MsModDatabase) -> Unit {
  override fun invoke(db: MsModDatabase) {
    retriever.applyNameIds(db.schemas, scs)
  }
}
