package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.DropKey
import com.intellij.database.dialects.cassandra.model.CassKey
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * A table's primary key goes only with its table.
 */
class CassDropKey(context: ScriptingContext, element: CassKey) : DropKey<CassKey>(context, element) {
  /**
   * UNSUPPORTED because a key goes away only with its table, so no statement is written for the
   * key alone.
   */
  override fun canDrop(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
