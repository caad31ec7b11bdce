/*
 * Truncates tables by switching on the USE_DELETE option between a delete-from statement and a
 * truncate-table statement, each listing its targets joined by commas.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.util.containers.JBIterable

open class TruncateTable<T : BasicLikeTable>(context: ScriptingContext, element: T) : TruncateProducer<T>(context, element) {
  override fun canTruncate(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceTruncation() {
    if (options.get(ScriptingOptionStatic.USE_DELETE)) produceDelete()
    else produceTruncate()
  }

  protected open fun produceTruncate() {
    // Emits truncate table followed by the targets, separated by ", ".
    newCoding {
      +"truncate table" + TruncateTableProduceTruncateSpecialInlinedJoinedClosure1x1(this, targets(), ", ", this)
    }
  }

  protected fun targets(): Iterable<TruncateProducer<*>> {
    // Targets are this producer first, then whatever the closure keeps and maps from the nested
    // operations. With no nested operations only this producer is listed.
    return if (nestedOperations.isEmpty()) listOf(this)
    else JBIterable.of<TruncateProducer<*>>(this).append(JBIterable.from(nestedOperations).filterMap(TruncateTableTargetsClosure))
  }

  protected open fun produceDelete() {
    newCoding {
      +"delete from" + TruncateTableProduceDeleteSpecialInlinedJoinedClosure1x1(this, targets(), ", ", this) }
  }
}
