/*
 * Runnable that copies fetched function texts onto routines already present in the schema, then
 * has the retriever refine each routine's arguments from that text. An info whose name matches no
 * routine is skipped, so no routine is ever created here.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModSchema
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText

class ExaIntrospectorExaSchemaRetrieverRetrieveFunctionSourcesInlinedCleanupFamiliesLambda1(private val retriever: ExaIntrospector.ExaSchemaRetriever, private val infos: List<ExaIntroQueries.FunctionInfo>, private val schema: ExaModSchema) : Runnable {
  override fun run() {
    for (info in infos) {
      val routine = schema.routines[info.name]
      if (routine != null) {
        val text = info.text
        // A null text clears any earlier source instead of leaving it in place, and argument
        // refinement is then skipped for that routine.
        routine.sourceText = if (text != null) SimpleCompositeText(text, CompositeText.Kind.ORIGINAL_TEXT) else null
        // the stored function text lacks the leading "create" keyword
        if (text != null) retriever.refineFunctionArgumentsFromSource(routine, "create $text")
      }
    }
  }
}
