package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.cassandra.model.CassDefType
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * A type changes through its attributes; it is neither renamed nor commented.
 */
class CassAlterDefType(context: ScriptingContext, elements: ElementAlteration<out CassDefType>) : AlterProducer<CassDefType>(context, elements) {
  /**
   * Both capabilities are UNSUPPORTED, so a changed name or comment on a type never becomes an
   * alter statement from this producer.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
