/*
 * When run, it sets one projection's source text: the captured string is trimmed and converted
 * with toCompositeText, and a null source passes null.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctions
import com.intellij.database.dialects.vertica.model.VertModProjection
import com.intellij.database.script.CompositeText

internal class VertIntrospectorSchemaRetrieverRetrieveProjectionSourcesClosure(
  val projection: VertModProjection,
  val src: String?
) : Runnable {
  override fun run() {
    projection.setSourceText(src?.trim()?.let { BaseIntrospectionFunctions.toCompositeText(it, CompositeText.Kind.DECOMPILED_TEXT) })
  }
}
