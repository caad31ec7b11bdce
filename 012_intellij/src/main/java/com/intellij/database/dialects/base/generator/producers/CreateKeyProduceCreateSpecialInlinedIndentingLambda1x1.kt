package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext

/**
 * Writes the key's columns (in the indented part of an alter table statement).
 */
internal class CreateKeyProduceCreateSpecialInlinedIndentingLambda1x1(
  private val producer: CreateKey<*>,
  @Suppress("unused") private val adapter: ScriptingContext.NewCodingAdapter,
) : () -> Unit {
  /**
   * Calls through the producer, so a DBMS's override of appendColumns applies here too.
   */
  override fun invoke() {
    producer.appendColumns()
  }
}
