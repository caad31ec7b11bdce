/*
 * A schema introspection step that reads the indices of tables read in this pass and reports
 * priority value 71.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresbase.introspector.IntroStep

class PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure3 internal constructor(private val retriever: PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever<*>) : IntroStep {
  override fun perform() {
    retriever.retrieveIndices()
  }

  override fun priority(): Int {
    return 71
  }
}
