/*
 * Wraps the schema retriever's collation retrieval as an introspection step that reports priority
 * 51.
 */
package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgresbase.introspector.IntroStep

class PostgresIntrospectorMySchemaRetrieverStepsClosure2(private val retriever: PostgresIntrospector.MySchemaRetriever) : IntroStep {
  override fun perform() = retriever.retrieveCollations()

  override fun priority() = 51
}
