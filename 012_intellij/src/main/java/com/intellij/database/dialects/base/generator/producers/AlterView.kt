/*
 * Builds the alter step for a view. register attaches the alterations of the view's source and
 * target columns to the view's own operation. produceAlter adds a query rewrite only when the view
 * text changed. The isAlterQuery flag is computed once at construction from checkQuery and is also
 * passed to accumulators through foldFlags.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicView

open class AlterView<T : BasicView>(context: ScriptingContext, elements: ElementAlteration<out T>): AlterProducer<T>(context, elements) {
  val isAlterQuery = Flag(checkQuery())


  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? {
    val operation = super.register(generator, root) ?: return null

    // A column alteration found in either map is prepared under this operation, which then counts
    // as provided; columns with no entry are skipped.
    for (c in element.columns) {
      context.bySource[c]?.let {
        generator.prepareElement(it, operation)
        operation.provided = true
      }
    }
    for (c in to.columns) {
      context.byTarget[c]?.let {
        generator.prepareElement(it, operation)
        operation.provided = true
      }
    }
    
    return operation
  }

  protected open fun checkQuery(): Boolean {
    return !equalOrMissing(element.sourceText, to.sourceText)
  }

  override fun <T> foldFlags(f: T, acc: (T, Flag)->T) = super.foldFlags(f, acc).let{
    acc(it, isAlterQuery)
  }

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterQuery.v) {
      produceAlterQuery()
    }
  }

  protected open fun produceAlterQuery() {
    newCoding(AlterViewProduceAlterQueryClosure)
  }

}
