/*
 * Converts a materialized view's fetched definition into its stored source text, and clears the
 * text when nothing was fetched.
 */
package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgres.model.PgModMatView
import com.intellij.database.dialects.postgresbase.introspector.removeSuffix
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText

private const val REL_MAT_VIEW = 'm'
private const val REL_PARTITIONED_TABLE = 'p'
private const val REL_FOREIGN_TABLE = 'f'

internal fun PgModMatView.applySourceText(sourceText: String?) {
  if (sourceText != null && sourceText.isNotEmpty()) {
    // Trimming first lets a semicolon followed by whitespace reach removeSuffix.
    val body = sourceText.trim().removeSuffix(';')
    this.sourceText = SimpleCompositeText(body, CompositeText.Kind.DECOMPILED_TEXT)
    return
  }
  // Both null and empty input end here.
  this.sourceText = null
}
