/*
 * When run, copies fetched source text onto the matching routines of a schema. Entries whose id
 * matches no routine are skipped.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctions
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.script.CompositeText
import com.intellij.openapi.util.text.StringUtil

/**
 * Sets the source text of the routines found in the schema.
 */
internal class VertIntrospectorSchemaRetrieverRetrieveFunctionSourcesClosure(private val udfs: List<VertIntroQueries.ViewSrcInfo>,
                                                                             private val schema: VertModSchema) : Runnable {
  override fun run() = udfs.forEach { u -> schema.routines.getByObjectId(u.id)?.apply {
    // Null or empty src clears the text. Trimming comes after that check, so whitespace-only
    // source becomes empty text rather than null.
    sourceText = StringUtil.nullize(u.src)?.trim()?.let { BaseIntrospectionFunctions.toCompositeText(it, CompositeText.Kind.DECOMPILED_TEXT) }
  } }
}
