/*
 * Writes the first argument's name as given; a null name writes a placeholder carrying an "unknown
 * name" error.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

internal class ArgumentNameFirst(private val adapter: ScriptingContext.NewCodingAdapter, private val text: String?) : () -> Unit {
  override fun invoke() { if (text != null) adapter.appendSimple(text) else adapter.appendSimple("???", error = "unknown name") }
}
