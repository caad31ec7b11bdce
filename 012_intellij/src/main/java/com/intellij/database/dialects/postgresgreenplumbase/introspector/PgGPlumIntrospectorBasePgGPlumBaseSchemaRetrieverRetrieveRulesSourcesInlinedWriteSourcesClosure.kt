/*
 * Writes each rule's source text as original text, running inside the schema as a Runnable that
 * the schema retriever passes to writeSources.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctions
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSchema
import com.intellij.database.script.CompositeText

class PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverRetrieveRulesSourcesInlinedWriteSourcesClosure<MS : PgGPlumBaseModSchema>(private val retriever: PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever<MS>,
                                                                                                                                  private val rs: List<PgGPlumBaseIntroQueries.OneRuleSource>) : Runnable {
  override fun run() {
    retriever.inSchema { schema ->
      for (r in rs) {
        // The row's relation kind narrows the lookup; an unknown relation skips the row.
        val table = retriever.getTableOrView(schema, r.table_kind, r.table_id) ?: continue
        // Rules that retrieveRules has not put into the model are skipped.
        val rule = table.rules?.getByObjectId(r.rule_id) ?: continue

        rule.sourceText = BaseIntrospectionFunctions.toCompositeText(r.source_text!!,
                                                                     CompositeText.Kind.ORIGINAL_TEXT)
      }
    }
  }
}
