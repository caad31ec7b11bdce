package com.intellij.database.dialects.postgresgreenplumbase.generator

import com.intellij.database.dialects.base.generator.ScriptingContext

/**
 * Writes one attribute of an element's create statement; attributes are written in the order of their ranks.
 */
class AttrProducer<T>(val order: Int, private val block: ScriptingContext.NewCodingAdapter.(T) -> Unit) : Comparable<AttrProducer<T>> {
  fun produce(adapter: ScriptingContext.NewCodingAdapter, element: T) {
    adapter.block(element)
  }

  /**
   * Compares by rank alone, so sorting puts lower ranks first; producers with equal ranks compare
   * as 0.
   */
  override fun compareTo(other: AttrProducer<T>): Int = order.compareTo(other.order)
}
