package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

/**
 * Writes a later argument's name; when the name is null, placeholder text flagged with an "unknown
 * name" error appears instead.
 */
internal class ArgumentNameRest(private val adapter: ScriptingContext.NewCodingAdapter, private val text: String?) : () -> Unit {
  override fun invoke() { if (text != null) adapter.appendSimple(text) else adapter.appendSimple("???", error = "unknown name") }
}
