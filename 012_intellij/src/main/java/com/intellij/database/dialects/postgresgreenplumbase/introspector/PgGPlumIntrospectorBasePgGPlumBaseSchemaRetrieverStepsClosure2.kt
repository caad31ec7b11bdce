/*
 * A schema introspection step that reads enum labels onto the schema's types and reports priority
 * value 61.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresbase.introspector.IntroStep

class PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverStepsClosure2 internal constructor(private val retriever: PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever<*>) : IntroStep {
  override fun perform() {
    retriever.retrieveEnumLabels()
  }

  override fun priority(): Int {
    return 61
  }
}
