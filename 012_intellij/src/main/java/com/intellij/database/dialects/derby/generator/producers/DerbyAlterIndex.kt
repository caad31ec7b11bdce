/*
 * Generates Derby script for index alterations. A rename is reported as available and written as
 * one "rename index <old> to <new>" statement, while comment changes are declared unsupported
 * through canAlterComment.
 */
package com.intellij.database.dialects.derby.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure29
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.derby.model.DerbyIndex
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class DerbyAlterIndex(context: ScriptingContext, elements: ElementAlteration<out DerbyIndex>) : AlterIndex<DerbyIndex>(context, elements) {

  /**
   * Reports renaming as available for Derby indexes; produceRename below builds the statement,
   * with the old name from fqFromName and the new one from toNameScr.
   */
  override fun hasRename() = true

  override fun produceRename() {
    newCoding {
      +"rename index" + fqFromName() + "to" + ScriptingContextNewCodingAdapterClosure29(this, toNameScr())
    }
  }

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
