package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.cassandra.model.CassDefTypeAttribute
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * An attribute cannot be dropped from a type.
 */
class CassDropDefTypeAttribute(context: ScriptingContext, element: CassDefTypeAttribute) : DropProducer<CassDefTypeAttribute>(context, element) {
  /**
   * UNSUPPORTED tells the generator there is no drop statement for an attribute, so removing one
   * cannot be scripted on its own.
   */
  override fun canDrop(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
