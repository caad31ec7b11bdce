/*
 * Scripts Hive index alterations on top of the generic AlterIndex producer: comment and order
 * changes are reported as unsupported capabilities, and every other alteration keeps the base
 * class behaviour.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.hive.model.HiveIndex
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class HiveAlterIndex(context: ScriptingContext, elements: ElementAlteration<out HiveIndex>) : AlterIndex<HiveIndex>(context, elements) {

  /**
   * Both overrides return the same UNSUPPORTED constant, whatever the old or new index looks like.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }

  override fun canAlterOrder(): ScriptingCapabilities.VersionedCapability<Boolean> {
    return UNSUPPORTED
  }
}
