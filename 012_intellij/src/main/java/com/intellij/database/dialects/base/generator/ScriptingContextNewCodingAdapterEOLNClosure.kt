package com.intellij.database.dialects.base.generator

/**
 * Ends the line: what is written next starts a new one.
 */
class ScriptingContextNewCodingAdapterEOLNClosure(private val adapter: ScriptingContext.NewCodingAdapter) : () -> Unit {
  /**
   * Each call makes exactly one newLine call; what repeated calls produce is up to the adapter.
   */
  override fun invoke() {
    adapter.newLine()
  }
}
