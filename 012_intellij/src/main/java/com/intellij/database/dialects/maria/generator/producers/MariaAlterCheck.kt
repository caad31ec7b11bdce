/*
 * Handles alterations of MariaDB check constraints by reusing the shared check-alter producer,
 * changing only comment support.
 */
package com.intellij.database.dialects.maria.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterCheck
import com.intellij.database.dialects.maria.model.MariaCheck
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class MariaAlterCheck(context: ScriptingContext, elements: ElementAlteration<out MariaCheck>) : AlterCheck<MariaCheck>(context, elements) {
  /**
   * Answers the comment capability query with the shared UNSUPPORTED value instead of the base
   * class answer.
   */
  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
