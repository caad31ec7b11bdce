/*
 * Hive view columns report both comment changes and renames as unsupported, so the generator
 * cannot use those paths for them. Every other alteration behaviour is inherited unchanged from
 * the base AlterViewColumn producer.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.hivebase.model.HiveBaseViewColumn
import com.intellij.database.model.ElementAlteration

class HiveAlterViewColumn(context: ScriptingContext, elements: ElementAlteration<out HiveBaseViewColumn>) :
  AlterViewColumn<HiveBaseViewColumn>(context, elements) {
  override fun canAlterComment() = UNSUPPORTED

  override fun canRename() = UNSUPPORTED
}
