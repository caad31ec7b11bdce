/*
 * Scripts Hive materialized view column changes with the generic AlterViewColumn producer. Comment
 * changes and renames are reported as unsupported, and any other alteration keeps the base class
 * behaviour.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.hive.model.HiveMatViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class HiveAlterMatViewColumn(context: ScriptingContext, elements: ElementAlteration<out HiveMatViewColumn>) : AlterViewColumn<HiveMatViewColumn>(context, elements) {
  /**
   * HiveAlterTableColumn writes a change statement for comments and renames, but view columns
   * report both of these capabilities as unsupported.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }
}
