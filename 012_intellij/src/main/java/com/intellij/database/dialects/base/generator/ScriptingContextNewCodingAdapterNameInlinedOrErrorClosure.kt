package com.intellij.database.dialects.base.generator

/**
 * Writes the quoted name, or an error comment when there is none.
 */
open class ScriptingContextNewCodingAdapterNameInlinedOrErrorClosure(
  private val adapter: ScriptingContext.NewCodingAdapter,
  private val quotedName: String?,
) : () -> Unit {
  override fun invoke() {
    // A null name still writes something: an error with the fixed text "missing name".
    if (quotedName != null) adapter.appendSimple(quotedName) else adapter.error("missing name")
  }
}
