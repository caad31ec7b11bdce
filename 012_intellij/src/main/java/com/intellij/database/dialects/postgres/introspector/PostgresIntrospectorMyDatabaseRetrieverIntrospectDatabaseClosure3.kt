/*
 * Runs the retriever's foreign server retrieval inside inDatabase, passing on the database that
 * inDatabase hands to the lambda.
 */
package com.intellij.database.dialects.postgres.introspector

internal class PostgresIntrospectorMyDatabaseRetrieverIntrospectDatabaseClosure3(
  private val retriever: PostgresIntrospector.MyDatabaseRetriever
) : () -> Unit {

  override fun invoke() {
    retriever.inDatabase { retriever.retrieveForeignServers(it) }
  }
}
