package com.intellij.database.dialects.base.generator

/**
 * Writes each item with the block, the separator glued to the item before it.
 */
class ScriptingContextNewCodingAdapterJoinedClosure<T>(
  private val adapter: ScriptingContext.NewCodingAdapter,
  private val items: Iterable<T>,
  private val block: (T) -> Unit,
  private val separator: String,
) : () -> Unit {
  override fun invoke() {
    var first = true
    for (item in items) {
      // No separator goes before the first item, so an empty or one-item list writes none.
      if (!first) {
        // Without this the separator would be spaced off the item before it: "a, b" rather than "a
        // , b".
        adapter.noSpace()
        adapter.appendSimple(separator)
      }
      first = false
      block(item)
    }
  }
}
