package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.families.NamingFamily

/**
 * Writes the referenced columns, each resolved in the referenced table when it has one of that name.
 */
internal class CreateForeignKeyAppendRefColumnsSpecialInlinedJoinedClosure1x1(
  private val owner: ScriptingContext.NewCodingAdapter,
  private val names: List<String>,
  private val separator: String,
  private val coding: ScriptingContext.NewCodingAdapter,
  private val columns: NamingFamily<out BasicElement>?,
) : () -> Unit {
  override fun invoke() {
    // The separator goes before every name but the first, and noSpace keeps it against the
    // previous name.
    var first = true
    for (name in names) {
      if (!first) {
        owner.noSpace()
        owner.appendSimple(separator)
      }
      first = false
      // With no referenced columns, or none of that name, null is passed along with the name to
      // write.
      coding.scriptResolved(columns?.get(name), name)
    }
  }
}
