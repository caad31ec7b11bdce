/*
 * A schema introspection step that reads the schema's sequences through the retriever and reports
 * priority value 1.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresbase.introspector.IntroStep

class PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure internal constructor(private val retriever: PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever<*>) : IntroStep {
  override fun perform() {
    retriever.retrieveSequences()
  }

  override fun priority(): Int {
    return 1
  }
}
