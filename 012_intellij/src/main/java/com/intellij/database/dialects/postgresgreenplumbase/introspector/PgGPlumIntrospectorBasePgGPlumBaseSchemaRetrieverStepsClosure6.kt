/*
 * A schema introspection step that reads the rules of relations read in this pass and reports
 * priority value 81.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresbase.introspector.IntroStep

class PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure6 internal constructor(private val retriever: PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever<*>) : IntroStep {
  override fun perform() {
    retriever.retrieveRules()
  }

  override fun priority(): Int {
    return 81
  }
}
