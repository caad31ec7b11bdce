/*
 * Sets view source text for a system schema from prefetched rows: each view is looked up by name
 * rather than object id, and rows with no matching view are skipped.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctions
import com.intellij.database.dialects.vertica.introspector.VertIntroQueries.SysViewInfo
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.script.CompositeText

internal class VertIntrospectorSysSchemaRetrieverRetrieveViewSourcesClosure(
  val views: List<SysViewInfo>,
  val schema: VertModSchema
): Runnable {
  override fun run() {
    views.forEach {
      val view = schema.views[it.name]
      // The source is trimmed before conversion, and a null source stays null.
      view?.setSourceText(it.src?.trim()?.let { BaseIntrospectionFunctions.toCompositeText(it, CompositeText.Kind.DECOMPILED_TEXT) })
    }
  }
}
