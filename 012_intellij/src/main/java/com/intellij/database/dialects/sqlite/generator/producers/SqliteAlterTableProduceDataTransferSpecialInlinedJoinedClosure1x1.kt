/*
 * Writes the quoted target elements of the given alterations as one list, joined by the separator.
 * Each item's target element is quoted, or null if it has none, and is wrapped in a block emitted
 * through coding. For empty items nothing is written, and a single item gets no separator.
 */
package com.intellij.database.dialects.sqlite.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration

class SqliteAlterTableProduceDataTransferSpecialInlinedJoinedClosure1x1(
  private val owner: ScriptingContext.NewCodingAdapter,
  private val items: Iterable<ElementAlteration<*>>,
  private val separator: String,
  private val coding: ScriptingContext.NewCodingAdapter
) : () -> Unit {
  override fun invoke() {
    val iterator = items.iterator()
    if (iterator.hasNext()) {
      val element = iterator.next()
      val codeString = element.targetElement?.let {
        coding.quote(it)
      }
      val block = SqliteAlterTableProduceDataTransferSpecialInlinedJoinedLambda1x1x1(coding, codeString)
      with(coding) { +block }
      while (iterator.hasNext()) {
        // Suppresses the pending space so the separator sits right after the previous block.
        owner.noSpace()
        owner.appendSimple(separator)
        val nextElement = iterator.next()
        val nextCodeString = nextElement.targetElement?.let {
          coding.quote(it)
        }
        val nextBlock = SqliteAlterTableProduceDataTransferSpecialInlinedJoinedLambda1x1x2(coding, nextCodeString)
        with(coding) { +nextBlock }
      }
    }
  }
}
