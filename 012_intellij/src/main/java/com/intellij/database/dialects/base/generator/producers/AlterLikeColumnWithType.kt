/*
 * Extends the column alteration with a data-type change. The flag is set when areEqual finds that
 * the source and target data types differ, and the type step runs after all inherited steps,
 * including any reorder.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicLikeColumn

open class AlterLikeColumnWithType<T: BasicLikeColumn>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterLikeColumn<T>(context, elements) {
  val isAlterType = Flag(!areEqual(element.dataType, to.dataType))

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    return acc(super.foldFlags(f, acc), isAlterType)
  }

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterType.v) produceAlterType()
  }

  protected open fun produceAlterType() {
    // By default this emits an error into the script instead of a type-change statement.
    newCoding { error("don't know how to alter type of " + fqFromName()) }
  }
}
