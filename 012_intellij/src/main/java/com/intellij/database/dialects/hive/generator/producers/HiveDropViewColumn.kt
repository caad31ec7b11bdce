/*
 * Hive producer for view columns that declares dropping a view column unsupported through the base
 * producer's capability check.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.DropLikeColumn
import com.intellij.database.dialects.hivebase.model.HiveBaseViewColumn
import com.intellij.database.script.generator.ScriptingCapabilities

class HiveDropViewColumn(context: ScriptingContext, element: HiveBaseViewColumn): DropLikeColumn<HiveBaseViewColumn>(context, element) {
  /**
   * UNSUPPORTED is returned regardless of version or column.
   */
  override fun canDrop(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
