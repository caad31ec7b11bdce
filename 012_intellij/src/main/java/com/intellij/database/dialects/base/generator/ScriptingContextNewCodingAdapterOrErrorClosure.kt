package com.intellij.database.dialects.base.generator

/**
 * Writes the text, or the error when there is none.
 */
class ScriptingContextNewCodingAdapterOrErrorClosure(
  private val adapter: ScriptingContext.NewCodingAdapter,
  private val text: String?,
  private val err: () -> String,
) : () -> Unit {
  override fun invoke() {
    // err is only called when text is null, so its message is built only when needed.
    if (text != null) adapter.appendSimple(text) else adapter.error(err())
  }
}
