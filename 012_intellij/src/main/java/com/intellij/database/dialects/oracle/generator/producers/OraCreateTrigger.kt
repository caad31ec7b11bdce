package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateTrigger
import com.intellij.database.dialects.oracle.model.OraTrigger
import com.intellij.database.script.generator.ScriptingCapabilities

class OraCreateTrigger(context: ScriptingContext, element: OraTrigger) : CreateTrigger<OraTrigger>(context, element) {
  /**
   * No comment statement is produced for triggers.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * The trigger's statement is written by the closure.
   */
  override fun produceCreate() = newCoding(OraCreateTriggerProduceCreateClosure(this))
}
