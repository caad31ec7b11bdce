/*
 * Sets view source text for one schema from prefetched rows: each row's view is found by object
 * id, and rows with no matching view are skipped.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctions
import com.intellij.database.dialects.vertica.introspector.VertIntroQueries.ViewSrcInfo
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.script.CompositeText

internal class VertIntrospectorSchemaRetrieverRetrieveViewSourcesClosure(
  val views: List<ViewSrcInfo>,
  val schema: VertModSchema
): Runnable {
  override fun run() {
    views.forEach {
      val view = schema.views.getByObjectId(it.id)
      // A null src passes null to setSourceText; otherwise the text is trimmed first.
      view?.setSourceText(it.src?.trim()?.let { BaseIntrospectionFunctions.toCompositeText(it, CompositeText.Kind.DECOMPILED_TEXT) })
    }
  }
}
