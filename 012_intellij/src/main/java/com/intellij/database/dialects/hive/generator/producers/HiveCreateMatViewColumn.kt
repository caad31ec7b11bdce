/*
 * Reports comments on Hive materialized view columns as unsupported; everything else comes from
 * CreateLikeColumn.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.hive.model.HiveMatViewColumn
import com.intellij.database.script.generator.ScriptingCapabilities

class HiveCreateMatViewColumn(context: ScriptingContext, element: HiveMatViewColumn): CreateLikeColumn<HiveMatViewColumn>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
