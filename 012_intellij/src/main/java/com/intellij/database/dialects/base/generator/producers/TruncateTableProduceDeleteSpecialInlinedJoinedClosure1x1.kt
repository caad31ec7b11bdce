package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

/**
 * Writes the names of the tables, separated.
 */
internal class TruncateTableProduceDeleteSpecialInlinedJoinedClosure1x1(
  private val owner: ScriptingContext.NewCodingAdapter,
  private val targets: Iterable<TruncateProducer<*>>,
  private val separator: String,
  private val coding: ScriptingContext.NewCodingAdapter,
) : () -> Unit {
  override fun invoke() {
    // The separator goes before every name but the first, and noSpace keeps it against the
    // previous name.
    var first = true
    for (target in targets) {
      if (!first) {
        owner.noSpace()
        owner.appendSimple(separator)
      }
      first = false
      // Each target's qualified name, as its own producer scripts it.
      coding.appendSimple(target.fqName())
    }
  }
}
