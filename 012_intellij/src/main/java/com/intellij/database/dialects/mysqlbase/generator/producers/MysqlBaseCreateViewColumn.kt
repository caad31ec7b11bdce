/*
 * Uses the inherited CreateLikeColumn generation for view columns without change. The only
 * difference is that comment support is declared UNSUPPORTED.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseViewColumn
import com.intellij.database.script.generator.ScriptingCapabilities

class MysqlBaseCreateViewColumn(context: ScriptingContext, element: MysqlBaseViewColumn) : CreateLikeColumn<MysqlBaseViewColumn>(context, element) {
  /**
   * Returns UNSUPPORTED, so no comment is scripted for a view column, whatever the base class
   * would otherwise allow.
   */
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
