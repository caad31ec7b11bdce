/*
 * Scripts Hive macro alterations with the generic AlterRoutine producer. Comment changes, renames
 * and order changes are reported as unsupported, and all other alteration logic comes unchanged
 * from the base class.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.hive.model.HiveMacro
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class HiveAlterMacro(context: ScriptingContext, elements: ElementAlteration<out HiveMacro>) : AlterRoutine<HiveMacro>(context, elements) {

  /**
   * Each of the three overrides returns the UNSUPPORTED constant without looking at the old or new
   * macro.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }

  override fun canAlterOrder(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }
}
