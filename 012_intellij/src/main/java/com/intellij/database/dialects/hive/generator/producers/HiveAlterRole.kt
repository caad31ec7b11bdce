/*
 * Scripts Hive role alterations on the generic AlterProducer base with two overrides: comment
 * changes and renames are reported as unsupported. Any remaining alteration handling is left to
 * the base class.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.hive.model.HiveRole
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class HiveAlterRole(context: ScriptingContext, elements: ElementAlteration<out HiveRole>) : AlterProducer<HiveRole>(context, elements) {

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }

  /**
   * This value is returned unconditionally, without comparing the old and new role.
   */
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }
}
