/*
 * Builds the column lists for a schema's tables and then its views by calling retrieveColumns on
 * each one.
 */
package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.dialects.sqlite.introspector.SqliteIntrospector.SqliteSchemaRetriever
import com.intellij.database.dialects.sqlite.model.SqliteModSchema

internal class SqliteIntrospectorSqliteSchemaRetrieverRetrieveColumnsClosure(private val retriever: SqliteSchemaRetriever) : (SqliteModSchema) -> Unit {
  override fun invoke(s: SqliteModSchema) {
    // All of these retrievals run inside one writeSources block on the retriever's model.
    retriever.model.writeSources(Runnable {
      for (table in s.tables) {
        retriever.retrieveColumns(table)
      }

      for (table in s.views) {
        retriever.retrieveColumns(table)
      }
    })
  }
}
