package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.cassandra.model.CassKey
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * A primary key is unnamed and has no comment.
 */
class CassAlterKey(context: ScriptingContext, elements: ElementAlteration<out CassKey>) : AlterKey<CassKey>(context, elements) {
  /**
   * Both are UNSUPPORTED because a key has no name or comment, so neither difference can become an
   * alter statement.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
