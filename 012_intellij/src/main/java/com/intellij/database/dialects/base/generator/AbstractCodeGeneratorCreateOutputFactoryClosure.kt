/*
 * Routes an element to one of several prebuilt operations, keyed by what the script consumer
 * distributes it to.
 */
package com.intellij.database.dialects.base.generator

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptConsumer

internal class AbstractCodeGeneratorCreateOutputFactoryClosure(
  private val sinks: Map<out Any?, Operation>,
  private val consumer: ScriptConsumer<*>,
) : (BasicElement?) -> Operation {
  /**
   * A null element looks up the null key; a key with no entry throws because of the non-null
   * assertion.
   */
  override fun invoke(obj: BasicElement?): Operation = sinks[if (obj != null) consumer.distribute(obj) else null]!!
}
