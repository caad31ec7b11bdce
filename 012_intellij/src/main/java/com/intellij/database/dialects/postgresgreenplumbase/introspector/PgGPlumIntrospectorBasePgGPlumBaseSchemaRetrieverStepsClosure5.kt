/*
 * A schema introspection step that writes rule source texts through the retriever and reports
 * priority value 101.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresbase.introspector.IntroStep

class PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure5 internal constructor(private val retriever: PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever<*>) : IntroStep {
  override fun perform() {
    retriever.retrieveRulesSources()
  }

  override fun priority(): Int {
    return 101
  }
}
