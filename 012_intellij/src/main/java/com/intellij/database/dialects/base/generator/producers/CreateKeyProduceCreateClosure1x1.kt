package com.intellij.database.dialects.base.generator.producers

/**
 * Writes the key's columns.
 */
internal class CreateKeyProduceCreateClosure1x1(private val producer: CreateKey<*>) : () -> Unit {
  /**
   * Calls through the producer, so a DBMS's override of appendColumns applies.
   */
  override fun invoke() {
    producer.appendColumns()
  }
}
