/*
 * Wraps the schema retriever's foreign table retrieval as an introspection step that reports
 * priority 21.
 */
package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgresbase.introspector.IntroStep

class PostgresIntrospectorMySchemaRetrieverStepsClosure(private val retriever: PostgresIntrospector.MySchemaRetriever) : IntroStep {

  override fun perform() = retriever.retrieveForeignTables()

  override fun priority() = 21
}
