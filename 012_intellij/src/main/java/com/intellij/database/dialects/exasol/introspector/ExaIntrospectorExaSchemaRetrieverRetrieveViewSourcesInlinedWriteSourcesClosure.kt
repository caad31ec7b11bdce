/*
 * Runnable that writes fetched view texts onto views already in the schema, matched by name; infos
 * naming no existing view are skipped.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.exasol.model.ExaModSchema
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText

class ExaIntrospectorExaSchemaRetrieverRetrieveViewSourcesInlinedWriteSourcesClosure(private val infos: List<ExaIntroQueries.ViewInfo>, private val schema: ExaModSchema) : Runnable {
  override fun run() {
    for (info in infos) {
      val view = schema.views[info.name]
      if (view != null) {
        val text = info.text
        // A null text resets the view's source to null instead of keeping a previous one.
        view.sourceText = if (text != null) SimpleCompositeText(text, CompositeText.Kind.ORIGINAL_TEXT) else null
      }
    }
  }
}
