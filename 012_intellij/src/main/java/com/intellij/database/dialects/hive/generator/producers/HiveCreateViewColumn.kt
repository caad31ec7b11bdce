package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.hivebase.model.HiveBaseViewColumn
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * A view's columns come with its query; they take no comments of their own.
 */
class HiveCreateViewColumn(context: ScriptingContext, element: HiveBaseViewColumn) : CreateLikeColumn<HiveBaseViewColumn>(context, element) {
  /**
   * Marked unsupported, so no comment is generated for a view column. Its columns follow from the
   * view's query.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
