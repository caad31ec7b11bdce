package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.DropLikeColumn
import com.intellij.database.dialects.hive.model.HiveMatViewColumn
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * A materialized view's columns come with its query and are not dropped alone.
 */
class HiveDropMatViewColumn(context: ScriptingContext, element: HiveMatViewColumn) : DropLikeColumn<HiveMatViewColumn>(context, element) {
  /**
   * Marked unsupported so no drop is generated for a single column. The column set changes only
   * with the materialized view's query.
   */
  override fun canDrop(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
