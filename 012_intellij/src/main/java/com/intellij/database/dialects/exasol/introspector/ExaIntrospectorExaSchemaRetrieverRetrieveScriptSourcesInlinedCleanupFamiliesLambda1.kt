/*
 * Runnable that, for each fetched script info naming a script already in the schema, sets the
 * script's type and source text and then passes the text to the retriever for argument refinement.
 * Infos with unmatched names are skipped.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModSchema
import com.intellij.database.model.properties.ExaScriptType
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText

class ExaIntrospectorExaSchemaRetrieverRetrieveScriptSourcesInlinedCleanupFamiliesLambda1(private val retriever: ExaIntrospector.ExaSchemaRetriever, private val infos: List<ExaIntroQueries.ScriptInfo>, private val schema: ExaModSchema) : Runnable {
  override fun run() {
    for (info in infos) {
      val script = schema.scripts[info.name]
      if (script != null) {
        // Any type other than the three listed, including null, falls back to SCRIPTING, so
        // "SCRIPTING" and an unknown value give the same result.
        script.scriptType = when (info.type) {
          "SCRIPTING" -> ExaScriptType.SCRIPTING
          "ADAPTER" -> ExaScriptType.ADAPTER
          "UDF" -> ExaScriptType.UDF
          else -> ExaScriptType.SCRIPTING
        }
        val text = info.text
        script.sourceText = if (text != null) SimpleCompositeText(text, CompositeText.Kind.ORIGINAL_TEXT) else null
        // Unlike the function pass, script text is passed exactly as stored, with no keyword
        // prefix added.
        if (text != null) retriever.refineFunctionArgumentsFromSource(script, text)
      }
    }
  }
}
