/*
 * Scripts Hive key alterations on top of the generic AlterKey producer. Comment and order changes
 * are reported as unsupported, and a rename is handed to produceDropCreate instead of getting a
 * statement of its own.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.hivebase.model.HiveBaseKey
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class HiveAlterKey(context: ScriptingContext, elements: ElementAlteration<out HiveBaseKey>) : AlterKey<HiveBaseKey>(context, elements) {

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }

  /**
   * Unlike HiveAlterTable, this override writes no rename text of its own for keys.
   */
  override fun produceRename() {
    produceDropCreate()
  }

  override fun canAlterOrder(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }
}
