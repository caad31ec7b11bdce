/*
 * Writes the quoted source elements of the given alterations as one list, joined by the separator.
 * It mirrors the target-side closure but quotes each item's source element, giving null when it
 * has none. Separators go only between items, so a single item is written bare and an empty input
 * writes nothing.
 */
package com.intellij.database.dialects.sqlite.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration

class SqliteAlterTableProduceDataTransferSpecialInlinedJoinedClosure1x2(
  private val owner: ScriptingContext.NewCodingAdapter,
  private val items: Iterable<ElementAlteration<*>>,
  private val separator: String,
  private val coding: ScriptingContext.NewCodingAdapter
) : () -> Unit {
  override fun invoke() {
    val iterator = items.iterator()
    if (iterator.hasNext()) {
      val element = iterator.next()
      val codeString = element.sourceElement?.let {
        coding.quote(it)
      }
      val block = SqliteAlterTableProduceDataTransferSpecialInlinedJoinedLambda1x2x1(coding, codeString)
      with(coding) { +block }
      while (iterator.hasNext()) {
        // Suppresses the pending space so the separator sits right after the previous block.
        owner.noSpace()
        owner.appendSimple(separator)
        val nextElement = iterator.next()
        val nextCodeString = nextElement.sourceElement?.let {
          coding.quote(it)
        }
        val nextBlock = SqliteAlterTableProduceDataTransferSpecialInlinedJoinedLambda1x2x2(coding, nextCodeString)
        with(coding) { +nextBlock }
      }
    }
  }
}
