package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.cassandra.model.CassIndex
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * An index is neither renamed nor commented.
 */
class CassAlterIndex(context: ScriptingContext, elements: ElementAlteration<out CassIndex>) : AlterIndex<CassIndex>(context, elements) {
  /**
   * With both capabilities UNSUPPORTED, a name or comment difference on an index is never written
   * as an alter statement here.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
