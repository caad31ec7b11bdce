/*
 * Builds the alter script for a column-like element. On top of the inherited alteration, it can
 * add a reordering step, which is decided once when the producer is constructed and exposed as a
 * flag. produceAlter runs the inherited steps before the reorder step. register also makes this
 * operation wait on the preceding column of the target.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.matches
import com.intellij.database.dialects.base.generator.requires
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.script.generator.ScriptingCapabilities

open class AlterLikeColumn<T : BasicLikeColumn>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterProducer<T>(context, elements) {
  /**
   * This is evaluated once, when the producer is built. It is false when the column has no table.
   */
  val isAlterOrder = Flag(checkAlterOrder())

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    // This flag is added after the inherited flags, so a fold visits the base flags first.
    return acc(super.foldFlags(f, acc), isAlterOrder)
  }

  override fun produceAlter() {
    super.produceAlter()
    // Reordering is emitted only after every inherited alter step has run.
    if (isAlterOrder.v) produceAlterOrder()
  }

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }

  fun NewCodingAdapter.alterTable(): NewCodingAdapter {
    return alterTable(element.likeTable, null)
  }

  /**
   * This targets the column by its target name. alterFromColumn addresses the same column by its
   * source name instead.
   */
  fun NewCodingAdapter.alterColumn(): NewCodingAdapter {
    return alterColumn(element, toNameScr())
  }

  protected fun NewCodingAdapter.alterFromColumn(): NewCodingAdapter {
    return alterColumn(element, fromNameScr())
  }

  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? {
    return super.register(generator, root)?.also { receiver ->
      // the preceding column has to be in its final state first
      getPrevColumn(to)?.also {
        // Both requirements apply only when the target has a previous column, so the first column
        // depends on nothing here.
        receiver.requires(EffectType.Modified.matches(it))
        receiver.requires(EffectType.Existent.matches(it))
      }
    }
  }

  protected open fun produceAlterOrder() {
    // By default this emits an error into the script instead of a statement. It is open so that a
    // subclass can supply the reorder statement.
    newCoding { error("column reordering is not supported " + fqFromName()) }
  }

  private fun checkAlterOrder(): Boolean {
    return element.likeTable?.let { table ->
      getUnsortedColumns(table, context).contains(element)
    } ?: false
  }
}
