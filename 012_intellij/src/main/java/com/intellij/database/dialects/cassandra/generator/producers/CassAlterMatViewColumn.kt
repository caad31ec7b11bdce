package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.cassandra.model.CassMatViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * A materialized view's columns change with its query.
 */
class CassAlterMatViewColumn(context: ScriptingContext, elements: ElementAlteration<out CassMatViewColumn>) : AlterViewColumn<CassMatViewColumn>(context, elements) {
  /**
   * Both are UNSUPPORTED because a view column's name and comment follow the view's query, so
   * columns are not altered one by one.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
