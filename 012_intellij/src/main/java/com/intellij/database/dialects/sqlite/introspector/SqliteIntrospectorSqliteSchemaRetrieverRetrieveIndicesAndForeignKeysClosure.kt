/*
 * Builds indices and foreign keys for each table of a schema, skipping views. All of this runs
 * inside one writeSources block on the retriever's model.
 */
package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.dialects.sqlite.introspector.SqliteIntrospector.SqliteSchemaRetriever
import com.intellij.database.dialects.sqlite.model.SqliteModSchema

internal class SqliteIntrospectorSqliteSchemaRetrieverRetrieveIndicesAndForeignKeysClosure(private val retriever: SqliteSchemaRetriever) : (SqliteModSchema) -> Unit {
  override fun invoke(s: SqliteModSchema) {
    retriever.model.writeSources(Runnable {
      for (table in s.tables) {
        retriever.retrieveIndicesAndForeignKeys(table)
      }
    })
  }
}
