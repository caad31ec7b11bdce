/*
 * Reports a "missing source code" error on the adapter only when the block is invoked, not when it
 * is created.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

internal class MissingSourceError(private val sourceOr: ScriptingContext.NewCodingAdapter) : () -> Unit {
  override fun invoke() { sourceOr.error("missing source code") }
}
